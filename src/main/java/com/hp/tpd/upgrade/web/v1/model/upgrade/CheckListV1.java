/*
 * Read-only JSON view that adds a single checkName property to the DeviceGet base.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import com.hp.tpd.share.web.model.base.DeviceGet;

import org.codehaus.jackson.annotate.JsonProperty;

public interface CheckListV1 extends DeviceGet {

    @JsonProperty("checkName")
    String getCheckName();
}

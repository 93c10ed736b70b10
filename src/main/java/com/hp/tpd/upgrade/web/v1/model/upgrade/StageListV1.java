/*
 * Read-only JSON view that adds a stageName property to the DeviceGet base.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import com.hp.tpd.share.web.model.base.DeviceGet;

import org.codehaus.jackson.annotate.JsonProperty;

public interface StageListV1 extends DeviceGet {
    @JsonProperty("stageName")
    String getStageName();
}

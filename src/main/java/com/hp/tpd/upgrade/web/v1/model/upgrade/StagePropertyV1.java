/*
 * Read-only JSON view of one key/value pair, written as stagePkgPropertyKey and
 * stagePkgPropertyVal, on top of the DeviceGet base.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import com.hp.tpd.share.web.model.base.DeviceGet;

import org.codehaus.jackson.annotate.JsonProperty;

public interface StagePropertyV1 extends DeviceGet {

    @JsonProperty("stagePkgPropertyKey")
    String getStagePkgPropertyKey();

    @JsonProperty("stagePkgPropertyVal")
    String getStagePkgPropertyVal();

}

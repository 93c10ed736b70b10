/*
 * Presents one key/value property of a staged package, read from the wrapped TPDCmdPkgProperties
 * device object; each getter casts the stored API object and passes its key or value through
 * unchanged.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.web.wrappers.base.DeviceGetWrapper;
import com.hp.tpd.upgrade.web.v1.model.upgrade.StagePropertyV1;
import com.tpd.inform.data.upgrade.tpd.TPDCmdPkgProperties;

public class StagePropertyWrapperV1 extends DeviceGetWrapper implements StagePropertyV1 {

    public StagePropertyWrapperV1() {
        super();
    }

    public StagePropertyWrapperV1(final TPDCmdPkgProperties apiObject) {
        super(apiObject);
    }

    @Override
    public String getStagePkgPropertyKey() {
        return ((TPDCmdPkgProperties) getApiObject()).getKey();
    }

    @Override
    public String getStagePkgPropertyVal() {
        return ((TPDCmdPkgProperties) getApiObject()).getValue();
    }

}

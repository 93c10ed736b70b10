/*
 * Exposes one staged package entry from the device API object; getStageName casts the wrapped
 * object to TPDCmdListStagedPackages and returns its package name unchanged.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.web.wrappers.base.DeviceGetWrapper;
import com.hp.tpd.upgrade.web.v1.model.upgrade.StageListV1;
import com.tpd.inform.data.upgrade.tpd.TPDCmdListStagedPackages;

public class StageListWrapperV1 extends DeviceGetWrapper implements StageListV1 {

    public StageListWrapperV1() {
        super();
    }

    public StageListWrapperV1(final TPDCmdListStagedPackages apiObject) {
        super(apiObject);
    }

    @Override
    public String getStageName() {
        return ((TPDCmdListStagedPackages) getApiObject()).getPkgName();
    }

}

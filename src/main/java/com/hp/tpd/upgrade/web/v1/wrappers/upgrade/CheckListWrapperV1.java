/*
 * Adapts the TPDCmdUpgradeCheckResults object held by DeviceGetWrapper to CheckListV1 and
 * localizes the check name for the current session's locale.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.web.wrappers.base.DeviceGetWrapper;
import com.hp.tpd.upgrade.util.MsgCatalogUtils;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckListV1;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;

import org.apache.commons.lang3.StringUtils;

public class CheckListWrapperV1 extends DeviceGetWrapper implements CheckListV1 {

    public CheckListWrapperV1() {
    }

    public CheckListWrapperV1(TPDCmdUpgradeCheckResults apiObject) {
        super(apiObject);
    }

    @Override
    public String getCheckName() {
        // The catalog key comes from the work-around code, not the test name: code "X" looks up
        // SCR_X_NAME. A blank lookup result falls back to the raw test name.
        String defaultName = ((TPDCmdUpgradeCheckResults) getApiObject()).getTestName();
        String catalogKey = MsgCatalogUtils.getCatelogKeyForName(((TPDCmdUpgradeCheckResults) getApiObject()).getWorkAroundCode());
        String localizedName = MsgCatalogUtils.localize(catalogKey);

        if (StringUtils.isBlank(localizedName)) {
            localizedName = defaultName;
        }

        return localizedName;
    }
}

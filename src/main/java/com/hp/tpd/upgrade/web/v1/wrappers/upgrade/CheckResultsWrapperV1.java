/*
 * Adapts a TPDCmdUpgradeCheckResults API object to CheckResultsV1, casting the object held by
 * DeviceGetWrapper on each call. Most getters pass values through unchanged. Three reshape them:
 * the time frame is reduced to its keyword, the test name is localized the same way
 * CheckListWrapperV1 does it, and the test text goes through MsgCatalogUtils.localizeText. The two
 * localizing getters read the locale from ClientSessionDataStore, so they depend on being called
 * where session data is set.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.web.wrappers.base.DeviceGetWrapper;
import com.hp.tpd.upgrade.util.MsgCatalogUtils;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckResultsV1;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;

import org.apache.commons.lang3.StringUtils;

public class CheckResultsWrapperV1 extends DeviceGetWrapper implements CheckResultsV1 {

    public CheckResultsWrapperV1() {
    }

    public CheckResultsWrapperV1(TPDCmdUpgradeCheckResults apiObject) {
        super(apiObject);
    }

    @Override
    public String getTimeFrame() {
        TPDArrayUpgradeTimeFrame timeFrame = ((TPDCmdUpgradeCheckResults) getApiObject()).getTimeFrame();
        // A missing time frame gives null instead of dereferencing it.
        return timeFrame != null ? timeFrame.getKeyword() : null;
    }

    @Override
    public String getTestName() {
        // The key is built from the work-around code; if the localized name is blank, the raw test
        // name is returned instead.
        String defaultName = ((TPDCmdUpgradeCheckResults) getApiObject()).getTestName();
        String catalogKey = MsgCatalogUtils.getCatelogKeyForName(((TPDCmdUpgradeCheckResults) getApiObject()).getWorkAroundCode());
        String localizedName = MsgCatalogUtils.localize(catalogKey);

        if (StringUtils.isBlank(localizedName)) {
            localizedName = defaultName;
        }

        return localizedName;
    }

    @Override
    public String getTestStart() {
        return ((TPDCmdUpgradeCheckResults) getApiObject()).getTestStart();
    }

    @Override
    public String getTestEnd() {
        return ((TPDCmdUpgradeCheckResults) getApiObject()).getTestEnd();
    }

    @Override
    public int getTestReturn() {
        return ((TPDCmdUpgradeCheckResults) getApiObject()).getTestReturn();
    }

    @Override
    public int getWorkAroundness() {
        return ((TPDCmdUpgradeCheckResults) getApiObject()).getWorkAroundness();
    }

    @Override
    public String getWorkAroundCode() {
        return ((TPDCmdUpgradeCheckResults) getApiObject()).getWorkAroundCode();
    }

    @Override
    public String getPercentComplete() {
        return ((TPDCmdUpgradeCheckResults) getApiObject()).getPercentComplete();
    }

    @Override
    public int getRetryWaitSecs() {
        return ((TPDCmdUpgradeCheckResults) getApiObject()).getRetryWaitSecs();
    }

    @Override
    public int getTotalWaitSecs() {
        return ((TPDCmdUpgradeCheckResults) getApiObject()).getTotalWaitSecs();
    }

    @Override
    public String getTestText() {
        // The raw text goes to localizeText directly, not as a catalog key, unlike getTestName.
        return MsgCatalogUtils.localizeText(((TPDCmdUpgradeCheckResults) getApiObject()).getTestText());
    }
}

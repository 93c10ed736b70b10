package com.hp.tpd.upgrade.uiview.logic.tpd;

import com.hp.tpd.share.web.model.base.BaseGet;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Upgrade status of a StoreServ: the array's composite state, the versions, the running task and
 * command, or the error text when there is nothing to report.
 */
public interface UpgradeStatusV1 extends BaseGet {

    @JsonProperty("compositeState")
    String getCompositeState();

    @JsonProperty("fromVersion")
    String getFromVersion();

    @JsonProperty("toVersion")
    String getToVersion();

    @JsonProperty("taskUID")
    String getTaskUID();

    @JsonProperty("timestamp")
    Long getTimestamp();

    @JsonProperty("upgradeParamType")
    String getUpgradeParamType();

    @JsonProperty("upgradeParamAction")
    String getUpgradeParamAction();

    @JsonProperty("upgradeCmd")
    String getUpgradeCmd();

    @JsonProperty("upgradePaused")
    Boolean getUpgradePaused();

    @JsonProperty("upgradeStatusError")
    String getUpgradeStatusError();
}

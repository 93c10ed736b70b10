/*
 * Carries one upgrade status reading. The two-argument constructor fills the composite state and
 * versions from the array's upgrade state and retry buffer, and setters fill the task, command,
 * pause and error fields afterwards. compareTo orders readings by task UID, using
 * ObjectUtils.compare so that a null UID sorts before any UID.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.web.wrappers.base.BaseGetWrapper;
import com.hp.tpd.upgrade.uiview.logic.tpd.UpgradeStatusV1;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradesysState;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Wrapper implementation of {@link UpgradeStatusV1}.
 */
public class UpgradeStatusWrapperV1 extends BaseGetWrapper<UpgradeStatusWrapperV1> implements UpgradeStatusV1 {

    /**
     * This field has no setter. It is set only by the two-argument constructor and stays null when
     * the no-argument constructor is used.
     */
    private String compositeState;
    private String fromVersion;
    private String toVersion;
    private String taskUID;
    private Long timestamp;
    private String upgradeParamType;
    private String upgradeParamAction;
    private String upgradeCmd;
    private Boolean upgradePaused;
    private String upgradeStatusError;

    /**
     * Leaves every field null. Such a wrapper can then carry only setter-filled values, such as an
     * error text.
     */
    public UpgradeStatusWrapperV1() {
    }

    /**
     * The composite state and from version come from the array's state, the target version from
     * the retry buffer.
     */
    public UpgradeStatusWrapperV1(TPDCmdUpgradesysState upgState, TPDArrayUpgradeRetryBuffer rb) {
        // upgState must not be null, since it is read directly.
        this.compositeState = upgState.getCompositeState();
        this.fromVersion = upgState.getFromVersion();
        // When a retry buffer is present its target version wins, even if that target is null.
        // Only without a buffer does the array's own target version apply.
        this.toVersion = rb != null ? rb.getTargetVersion() : upgState.getToVersion();
    }

    @Override
    public String getCompositeState() {
        return compositeState;
    }

    @Override
    public String getFromVersion() {
        return fromVersion;
    }

    public void setFromVersion(String fromVersion) {
        this.fromVersion = fromVersion;
    }

    @Override
    public String getToVersion() {
        return toVersion;
    }

    public void setToVersion(String toVersion) {
        this.toVersion = toVersion;
    }

    @Override
    public String getTaskUID() {
        return taskUID;
    }

    public void setTaskUID(String taskUID) {
        this.taskUID = taskUID;
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getUpgradeParamType() {
        return upgradeParamType;
    }

    public void setUpgradeParamType(String upgradeParamType) {
        this.upgradeParamType = upgradeParamType;
    }

    @Override
    public String getUpgradeParamAction() {
        return upgradeParamAction;
    }

    public void setUpgradeParamAction(String upgradeParamAction) {
        this.upgradeParamAction = upgradeParamAction;
    }

    @Override
    public String getUpgradeCmd() {
        return upgradeCmd;
    }

    public void setUpgradeCmd(String upgradeCmd) {
        this.upgradeCmd = upgradeCmd;
    }

    @Override
    public Boolean getUpgradePaused() {
        return upgradePaused;
    }

    public void setUpgradePaused(Boolean upgradePaused) {
        this.upgradePaused = upgradePaused;
    }

    @Override
    public String getUpgradeStatusError() {
        return upgradeStatusError;
    }

    public void setUpgradeStatusError(String upgradeStatusError) {
        this.upgradeStatusError = upgradeStatusError;
    }

    /**
     * Ordered by task UID, no task first.
     */
    @Override
    public int compareTo(UpgradeStatusWrapperV1 o) {
        // ObjectUtils.compare ranks null below any value. For example, a reading with no task
        // sorts before one with UID "5", and two readings without a task compare equal.
        return ObjectUtils.compare(taskUID, o.taskUID);
    }
}

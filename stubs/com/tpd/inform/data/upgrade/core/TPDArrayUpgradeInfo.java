/*
 * Stand-in for the array client's upgrade information: what one operation or query needs.
 */
package com.tpd.inform.data.upgrade.core;

import com.tpd.inform.data.upgrade.adaptor.StoreServUpgradeParms;

/**
 * Mutable bean with a setter for each field; object fields stay null and the two int fields zero
 * until set, and each getter returns what was stored.
 */
public class TPDArrayUpgradeInfo {

    private int socketTimeout;
    private TPDArrayUpgradeTimeFrame timeFrame;
    private String upgradeType;
    private String targetVersionStr;
    private StoreServUpgradeParms storeServUpgradeParms;
    private Character stateUser;
    private Character stateUserExt;
    private int taskSteps;
    private TPDArrayUpgradeMessageHandler messageHandler;
    private Long timestamp;

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public TPDArrayUpgradeTimeFrame getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(TPDArrayUpgradeTimeFrame timeFrame) {
        this.timeFrame = timeFrame;
    }

    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getTargetVersionStr() {
        return targetVersionStr;
    }

    public void setTargetVersionStr(String targetVersionStr) {
        this.targetVersionStr = targetVersionStr;
    }

    public StoreServUpgradeParms getStoreServUpgradeParms() {
        return storeServUpgradeParms;
    }

    public void setStoreServUpgradeParms(StoreServUpgradeParms storeServUpgradeParms) {
        this.storeServUpgradeParms = storeServUpgradeParms;
    }

    public Character getStateUser() {
        return stateUser;
    }

    public void setStateUser(Character stateUser) {
        this.stateUser = stateUser;
    }

    public void setStateUserExt(Character stateUserExt) {
        this.stateUserExt = stateUserExt;
    }

    public int getTaskSteps() {
        return taskSteps;
    }

    public void setTaskSteps(int taskSteps) {
        this.taskSteps = taskSteps;
    }

    public TPDArrayUpgradeMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(TPDArrayUpgradeMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * Stand-in for the array client's upgrade monitor: it tells whether the upgrade waits in a pause.
 */
package com.tpd.inform.data.upgrade.monitor;

public class TPDArrayUpgradeMonitor {

    private volatile boolean waitFlag;

    public boolean isWaitFlag() {
        return waitFlag;
    }

    public void setWaitFlag(boolean waitFlag) {
        this.waitFlag = waitFlag;
    }
}

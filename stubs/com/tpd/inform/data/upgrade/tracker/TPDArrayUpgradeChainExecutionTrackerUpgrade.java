/*
 * Stand-in for the array client's tracker of an upgrade. After the first node of an advanced
 * upgrade the chain calls runAdvancedPauseHandler, which ends with stopUpgrade or resumeUpgrade.
 */
package com.tpd.inform.data.upgrade.tracker;

import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

public abstract class TPDArrayUpgradeChainExecutionTrackerUpgrade extends TPDArrayUpgradeChainExecutionTrackerCommon {

    private volatile boolean stopRequested = false;

    protected TPDArrayUpgradeChainExecutionTrackerUpgrade(String ipAddress, TPDArrayUpgradeWrap opWrap, Long timestamp,
            TPDArrayUpgradeMessageHandler msgHandler) {
        super(ipAddress, opWrap, timestamp, msgHandler);
    }

    protected abstract void runAdvancedPauseHandler();

    protected void stopUpgrade() {
        stopRequested = true;
    }

    protected void resumeUpgrade() {
        stopRequested = false;
    }

    boolean isStopRequested() {
        return stopRequested;
    }
}

/*
 * Stand-in for the array client's chain tracker: told of each checkpoint's start and end.
 */
package com.tpd.inform.data.upgrade.tracker;

import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

public abstract class TPDArrayUpgradeChainExecutionTrackerCommon {

    protected final String ipAddress;
    protected final TPDArrayUpgradeWrap opWrap;
    protected final Long timestamp;
    protected final TPDArrayUpgradeMessageHandler msgHandler;

    protected TPDArrayUpgradeChainExecutionTrackerCommon(String ipAddress, TPDArrayUpgradeWrap opWrap, Long timestamp,
            TPDArrayUpgradeMessageHandler msgHandler) {
        this.ipAddress = ipAddress;
        this.opWrap = opWrap;
        this.timestamp = timestamp;
        this.msgHandler = msgHandler;
    }

    public abstract void updateTaskStartStatus(TPDArrayUpgradeCheckpoint cp);

    public abstract void updateTaskEndStatus(TPDArrayUpgradeCheckpoint cp);
}

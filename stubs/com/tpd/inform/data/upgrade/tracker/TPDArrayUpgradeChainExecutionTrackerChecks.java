/*
 * Stand-in for the array client's tracker of a check run.
 */
package com.tpd.inform.data.upgrade.tracker;

import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

public abstract class TPDArrayUpgradeChainExecutionTrackerChecks extends TPDArrayUpgradeChainExecutionTrackerCommon {

    protected final TPDArrayUpgradeCheckStateHdr chkHdr;

    protected TPDArrayUpgradeChainExecutionTrackerChecks(String ipAddress, TPDArrayUpgradeWrap opWrap, Long timestamp,
            TPDArrayUpgradeMessageHandler msgHandler, TPDArrayUpgradeCheckStateHdr chkHdr) {
        super(ipAddress, opWrap, timestamp, msgHandler);
        this.chkHdr = chkHdr;
    }
}

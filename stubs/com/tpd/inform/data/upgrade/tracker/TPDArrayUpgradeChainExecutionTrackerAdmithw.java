/*
 * Stand-in for the array client's tracker of admitting new hardware.
 */
package com.tpd.inform.data.upgrade.tracker;

import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

public abstract class TPDArrayUpgradeChainExecutionTrackerAdmithw extends TPDArrayUpgradeChainExecutionTrackerCommon {

    protected TPDArrayUpgradeChainExecutionTrackerAdmithw(String ipAddress, TPDArrayUpgradeWrap opWrap, Long timestamp,
            TPDArrayUpgradeMessageHandler msgHandler) {
        super(ipAddress, opWrap, timestamp, msgHandler);
    }
}

/*
 * Stand-in for the array client's running command: when it started and the information it runs
 * with.
 */
package com.tpd.inform.data.upgrade.monitor;

import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeInfo;

public class TPDArrayUpgradeThreadCmdCommon {

    private final Long timestamp;
    private final TPDArrayUpgradeInfo info;

    public TPDArrayUpgradeThreadCmdCommon(Long timestamp, TPDArrayUpgradeInfo info) {
        this.timestamp = timestamp;
        this.info = info;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public TPDArrayUpgradeInfo getInfo() {
        return info;
    }
}

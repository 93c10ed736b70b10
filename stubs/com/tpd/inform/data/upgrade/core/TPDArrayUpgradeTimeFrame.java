/*
 * Stand-in for the array client's time frames of checks and operations.
 */
package com.tpd.inform.data.upgrade.core;

public enum TPDArrayUpgradeTimeFrame {
    PRE_CHECK("pre"), POST_CHECK("post"), GET_WORK_AROUNDS("workarounds"), UPGRADE("upgrade");

    private final String keyword;

    TPDArrayUpgradeTimeFrame(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}

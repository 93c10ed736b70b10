/*
 * Stand-in for the array client's upgrade log bookkeeping, kept per array IP address.
 */
package com.tpd.inform.data.upgrade.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TPDArrayUpgradeLogUtils {

    private static final Map<String, Map<String, String>> LOG_INFO = new ConcurrentHashMap<>();

    /**
     * The time stamp that names a new upgrade log directory.
     */
    public static String getTPDUpgradeStageDirTimestamp(String ipAddress) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    public static void setUpdateViewTimestamp(String ipAddress, String timestamp) {
        setLogInfo(ipAddress, "updateViewTimestamp", timestamp);
    }

    public static void setLogInfo(String ipAddress, String key, String value) {
        LOG_INFO.computeIfAbsent(ipAddress, ip -> new ConcurrentHashMap<>()).put(key, value);
    }
}

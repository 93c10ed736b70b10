/*
 * Stand-in for the array client's register of running upgrade objects, per array IP address: the
 * chain, its monitor and the command the array runs. Keys read "<ip>|<kind>|<command>".
 */
package com.tpd.inform.data.upgrade.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TPDArrayUpgradeObjects {

    /**
     * The kinds of running object.
     */
    public enum OpSema {
        UPGRADE_CHAIN, UPGRADE_MONITOR, UPGRADE_CMD
    }

    private static final Map<String, Map<String, Object>> RUNNING = new ConcurrentHashMap<>();
    private static final Set<String> REVERTING_NODES = ConcurrentHashMap.newKeySet();

    public static Map<String, Object> getRunningUpgradeCmdNoLock(String ipAddress) {
        return new HashMap<>(RUNNING.getOrDefault(ipAddress, Map.of()));
    }

    public static String getKeyPartCmd(String key) {
        return key.substring(key.lastIndexOf('|') + 1);
    }

    /**
     * Registers a running object and returns its key.
     */
    public static String put(String ipAddress, OpSema kind, String command, Object value) {
        String key = key(ipAddress, kind, command);
        RUNNING.computeIfAbsent(ipAddress, ip -> new ConcurrentHashMap<>()).put(key, value);
        return key;
    }

    public static String key(String ipAddress, OpSema kind, String command) {
        return ipAddress + "|" + kind.name() + "|" + command;
    }

    public static void remove(String ipAddress, String key) {
        RUNNING.getOrDefault(ipAddress, new HashMap<>()).remove(key);
    }

    /**
     * Set while the array's nodes are being taken back to the version before the upgrade.
     */
    public static boolean isRevertNodeFlag(String ipAddress) {
        return REVERTING_NODES.contains(ipAddress);
    }

    public static void setRevertNodeFlag(String ipAddress, boolean reverting) {
        if (reverting) {
            REVERTING_NODES.add(ipAddress);
        } else {
            REVERTING_NODES.remove(ipAddress);
        }
    }
}

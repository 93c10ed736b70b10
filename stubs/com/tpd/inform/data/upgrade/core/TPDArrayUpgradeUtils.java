/*
 * Stand-in for the array client's upgrade helpers.
 */
package com.tpd.inform.data.upgrade.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TPDArrayUpgradeUtils {

    private static final Pattern PATCH_NUMBER = Pattern.compile("P(\\d+)$");

    /**
     * The operations a checkpoint of the chain runs.
     */
    public enum OpFileType {
        PRECHECK, POSTCHECK, ADMITHW, UPGRADE_SIMPLE, UPGRADE_ADVANCED, UPGRADE_OFFLINE, UPGRADE_PATCH,
        UPGRADE_REVERT_MU, UPGRADE_REVERT_PATCH
    }

    /**
     * The number of the patch a package name or release ends in, such as "30" for OS-3.3.1.215-P30;
     * null where there is none.
     */
    public static String getRevertPatchNumber(String release) {
        if (release == null) {
            return null;
        }
        Matcher m = PATCH_NUMBER.matcher(release);
        return m.find() ? m.group(1) : null;
    }
}

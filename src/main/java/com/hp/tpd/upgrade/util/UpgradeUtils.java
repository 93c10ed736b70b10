package com.hp.tpd.upgrade.util;

import com.tpd.inform.data.base.TPDVersion;
import com.tpd.inform.data.util.TPDCalculateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for upgrade packages.
 */
public class UpgradeUtils {

    /**
     * A TPD version: three dot-separated numbers, then an optional build number.
     */
    private static final Pattern TPD_VERSION = Pattern.compile("\\d+\\.\\d+\\.\\d+(\\.\\d+)?");

    /**
     * Reads the version inside a package name, "OS-3.3.1.215-MU1" giving 3.3.1.215, or a patch
     * base such as "3.3.1.215". Returns null where there is none.
     */
    public static TPDVersion tpdVersionFromString(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = TPD_VERSION.matcher(text);
        return m.find() ? TPDCalculateUtil.makeTpdVersion(m.group()) : null;
    }
}

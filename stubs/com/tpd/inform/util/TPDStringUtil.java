/*
 * Stand-in for the array client's string helpers.
 */
package com.tpd.inform.util;

public class TPDStringUtil {

    /**
     * True only when both are non-null and equal.
     */
    public static boolean nonNullEquals(String a, String b) {
        return a != null && a.equals(b);
    }
}

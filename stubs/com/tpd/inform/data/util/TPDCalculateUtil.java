/*
 * Stand-in for the array client's calculation helpers.
 */
package com.tpd.inform.data.util;

import com.tpd.inform.data.base.TPDVersion;

public class TPDCalculateUtil {

    /**
     * "3.3.1.215" gives base 3.3.1 and build 215; "3.2.2" gives a version with no build.
     */
    public static TPDVersion makeTpdVersion(String version) {
        String[] parts = version.trim().split("\\.", 4);
        TPDVersion.Builder builder = new TPDVersion.Builder();
        if (parts.length == 4) {
            builder.setBase(parts[0] + "." + parts[1] + "." + parts[2]).setBuild(parts[3]);
        } else {
            builder.setBase(version.trim());
        }
        return builder.build();
    }
}

/*
 * Stand-in for the server platform's version wrapper: the display forms of an array version.
 */
package com.hp.tpd.share.web.wrappers.base;

import com.tpd.inform.data.base.TPDVersion;

public class VersionGetWrapper {

    private final TPDVersion version;

    public VersionGetWrapper(TPDVersion version) {
        this.version = version;
    }

    public String getFull() {
        return version.toStringWithBuildAndPatch(true);
    }
}

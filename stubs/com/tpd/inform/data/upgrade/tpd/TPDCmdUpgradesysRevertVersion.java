/*
 * Stand-in for the array client's revert information: the version a revert goes back to, and the
 * last patch a patch revert removes.
 */
package com.tpd.inform.data.upgrade.tpd;

import com.tpd.inform.data.base.TPDBaseObject;

public class TPDCmdUpgradesysRevertVersion extends TPDBaseObject {

    private final String versionInternal;
    private final String versionRelease;

    public TPDCmdUpgradesysRevertVersion(String versionInternal, String versionRelease) {
        this.versionInternal = versionInternal;
        this.versionRelease = versionRelease;
    }

    @Override
    public String getUID() {
        return versionInternal + "/" + versionRelease;
    }

    public boolean isMU() {
        return versionInternal != null;
    }

    public boolean isPatch() {
        return versionRelease != null;
    }

    public String getVersionInternal() {
        return versionInternal;
    }

    /**
     * The package name of the last installed patch.
     */
    public String getVersionRelease() {
        return versionRelease;
    }
}

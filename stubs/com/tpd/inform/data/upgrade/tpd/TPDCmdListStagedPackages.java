/*
 * Stand-in for the array client's result of listing staged packages: one staged package.
 */
package com.tpd.inform.data.upgrade.tpd;

import com.tpd.inform.data.base.TPDBaseObject;

public class TPDCmdListStagedPackages extends TPDBaseObject {

    private final String pkgName;

    public TPDCmdListStagedPackages(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public String getUID() {
        return pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }
}

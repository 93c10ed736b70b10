/*
 * Stand-in for the array client's result of reading a package's properties: one key and value.
 */
package com.tpd.inform.data.upgrade.tpd;

import com.tpd.inform.data.base.TPDBaseObject;

public class TPDCmdPkgProperties extends TPDBaseObject {

    private final String pkgName;
    private final String key;
    private final String value;

    public TPDCmdPkgProperties(String pkgName, String key, String value) {
        this.pkgName = pkgName;
        this.key = key;
        this.value = value;
    }

    @Override
    public String getUID() {
        return pkgName + "/" + key;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

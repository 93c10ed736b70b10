/*
 * Stand-in for the array client's upgradesys state: the state of the array's last operation.
 */
package com.tpd.inform.data.upgrade.tpd;

import com.tpd.inform.data.base.TPDBaseObject;

public class TPDCmdUpgradesysState extends TPDBaseObject {

    private final String compositeState;
    private final String fromVersion;
    private final String toVersion;

    public TPDCmdUpgradesysState() {
        this(null, null, null);
    }

    public TPDCmdUpgradesysState(String compositeState, String fromVersion, String toVersion) {
        this.compositeState = compositeState;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    @Override
    public String getUID() {
        return compositeState;
    }

    public String getCompositeState() {
        return compositeState;
    }

    public String getFromVersion() {
        return fromVersion;
    }

    public String getToVersion() {
        return toVersion;
    }
}

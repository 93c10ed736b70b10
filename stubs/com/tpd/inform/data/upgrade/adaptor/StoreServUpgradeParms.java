/*
 * Stand-in for the array client's operation parameters: action, type, package, upgrade type,
 * workarounds and the admit-hardware flag of an operation.
 */
package com.tpd.inform.data.upgrade.adaptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder of an operation's settings; the workaround list starts empty and its setter keeps
 * the list it is given, not a copy.
 */
public class StoreServUpgradeParms {

    private String action;
    private String type;
    private String pkgName;
    private String upgradetype;
    private List<String> upgradeWorkarounds = new ArrayList<>();
    private boolean runAdmithw;
    private Boolean advancedOperation;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getUpgradetype() {
        return upgradetype;
    }

    public void setUpgradetype(String upgradetype) {
        this.upgradetype = upgradetype;
    }

    public List<String> getUpgradeWorkarounds() {
        return upgradeWorkarounds;
    }

    public void setUpgradeWorkarounds(List<String> upgradeWorkarounds) {
        this.upgradeWorkarounds = upgradeWorkarounds;
    }

    public boolean isRunAdmithw() {
        return runAdmithw;
    }

    public void setRunAdmithw(boolean runAdmithw) {
        this.runAdmithw = runAdmithw;
    }

    public void setAdvancedOperation(Boolean advancedOperation) {
        this.advancedOperation = advancedOperation;
    }
}

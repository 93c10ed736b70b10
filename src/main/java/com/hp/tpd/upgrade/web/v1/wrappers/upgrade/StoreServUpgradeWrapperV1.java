/*
 * Holds the six parameters of a StoreServ operation as a mutable bean filled through its setters.
 * getApiObject copies them, one by one, into a StoreServUpgradeParms for the array client. The
 * workaround list is never null: it starts empty, and setting null replaces it with a new empty
 * list.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;
import com.tpd.inform.data.upgrade.adaptor.StoreServUpgradeParms;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper implementation of {@link StoreServUpgradeV1}, bound from the request parameters.
 */
public class StoreServUpgradeWrapperV1 implements StoreServUpgradeV1 {

    private String action;
    private String type;
    private String pkgName;
    private String upgradetype;
    /**
     * The getter returns this list itself, so a caller that changes the returned list changes the
     * wrapper.
     */
    private List<String> upgradeWorkarounds = new ArrayList<>();
    /**
     * This defaults to false when the request does not set it.
     */
    private boolean runAdmithw;

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    public String getUpgradetype() {
        return upgradetype;
    }

    public void setUpgradetype(String upgradetype) {
        this.upgradetype = upgradetype;
    }

    @Override
    public List<String> getUpgradeWorkarounds() {
        return upgradeWorkarounds;
    }

    /**
     * A null list is kept as an empty one.
     */
    public void setUpgradeWorkarounds(List<String> upgradeWorkarounds) {
        this.upgradeWorkarounds = upgradeWorkarounds != null ? upgradeWorkarounds : new ArrayList<>();
    }

    @Override
    public boolean isRunAdmithw() {
        return runAdmithw;
    }

    public void setRunAdmithw(boolean runAdmithw) {
        this.runAdmithw = runAdmithw;
    }

    /**
     * The parameters in the form the array client takes.
     */
    public StoreServUpgradeParms getApiObject() {
        // Each call builds a new parameters object. The workaround list is handed over as this
        // wrapper's own list reference.
        StoreServUpgradeParms parms = new StoreServUpgradeParms();
        parms.setAction(action);
        parms.setType(type);
        parms.setPkgName(pkgName);
        parms.setUpgradetype(upgradetype);
        parms.setUpgradeWorkarounds(upgradeWorkarounds);
        parms.setRunAdmithw(runAdmithw);
        return parms;
    }
}

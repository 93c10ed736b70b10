package com.hp.tpd.upgrade.uiview.logic.tpd;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Parameters of a StoreServ operation: the action (upgrade or check), its type, the package, the
 * upgrade type of a pre check, the workaround codes of an upgrade and whether admit-hw runs too.
 */
public interface StoreServUpgradeV1 {

    @JsonProperty("action")
    String getAction();

    @JsonProperty("type")
    String getType();

    @JsonProperty("pkgName")
    String getPkgName();

    @JsonProperty("upgradetype")
    String getUpgradetype();

    @JsonProperty("upgradeWorkarounds")
    List<String> getUpgradeWorkarounds();

    @JsonProperty("runAdmithw")
    boolean isRunAdmithw();
}

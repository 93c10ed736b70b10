/*
 * Stand-in for the array client's upgrade CLI connector. It answers from the simulated array: the
 * staged packages and their properties (live, or from the caches kept by WWN and by package name),
 * the revert version and the upgradesys state.
 */
package com.tpd.inform.data.upgrade.adaptor;

import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.exception.TPDException;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeStep;
import com.tpd.inform.data.upgrade.tpd.TPDCmdListStagedPackages;
import com.tpd.inform.data.upgrade.tpd.TPDCmdPkgProperties;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradesysRevertVersion;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradesysState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;

public class TPDCliConnectorUpgrades {

    private static final Map<String, List<TPDBaseObject>> STAGED_PACKAGES_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, List<TPDBaseObject>> PKG_PROPERTIES_CACHE = new ConcurrentHashMap<>();
    private static final Map<Character, String> RESULTS = Map.of('C', "completed", 'F', "failed", 'S', "stopped",
            'A', "aborted");

    private final TPDStorageArray array;

    public TPDCliConnectorUpgrades(TPDStorageArray array) {
        this.array = array;
    }

    public TPDStorageArray getArray() {
        return array;
    }

    public static Iterable<TPDBaseObject> getUpgradeStagedPackagesFromCache(String systemWWN) {
        return STAGED_PACKAGES_CACHE.get(systemWWN);
    }

    public static Iterable<TPDBaseObject> getUpgradePkgPropertiesFromCache(String pkgName) {
        return PKG_PROPERTIES_CACHE.get(pkgName);
    }

    public TPDArrayUpgradeCmdHdr getCachedUpgradeStagedPackages() throws TPDException {
        List<TPDBaseObject> cached = STAGED_PACKAGES_CACHE.get(array.getArrayUID());
        return cached != null ? completed(cached) : getUpgradeStagedPackages2();
    }

    /**
     * Lists the staged packages on the array and refreshes the cache.
     */
    public TPDArrayUpgradeCmdHdr getUpgradeStagedPackages2() throws TPDException {
        List<TPDBaseObject> packages = new ArrayList<>();
        for (JsonNode pkg : array.getPackages()) {
            packages.add(new TPDCmdListStagedPackages(pkg.path("name").getTextValue()));
        }
        STAGED_PACKAGES_CACHE.put(array.getArrayUID(), packages);
        return completed(packages);
    }

    public TPDArrayUpgradeCmdHdr getAsyncUpgradePkgProperties(String pkgName) throws TPDException {
        List<TPDBaseObject> cached = PKG_PROPERTIES_CACHE.get(pkgName);
        return cached != null ? completed(cached) : getUpgradePkgProperties(pkgName);
    }

    /**
     * Reads a staged package's properties from the array and refreshes the cache.
     */
    public TPDArrayUpgradeCmdHdr getUpgradePkgProperties(String pkgName) throws TPDException {
        JsonNode pkg = array.getPackage(pkgName);
        if (pkg == null) {
            throw new TPDException("Package " + pkgName + " is not staged on " + array.getArrayName());
        }
        List<TPDBaseObject> properties = new ArrayList<>();
        JsonNode values = pkg.path("properties");
        for (Iterator<String> keys = values.getFieldNames(); keys.hasNext();) {
            String key = keys.next();
            properties.add(new TPDCmdPkgProperties(pkgName, key, values.get(key).getTextValue()));
        }
        PKG_PROPERTIES_CACHE.put(pkgName, properties);
        return completed(properties);
    }

    /**
     * What a revert would go back to: the version before the last install and the last patch. An
     * array whose data says "revertInfo": false gives no answer.
     */
    public TPDArrayUpgradeCmdHdr getUpgradesysRevertVersion() throws TPDException {
        if (!array.reportsRevertInfo()) {
            return completed(Collections.emptyList());
        }
        List<String> patches = array.getPatches();
        return completed(List.of(new TPDCmdUpgradesysRevertVersion(array.getPreviousVersion(),
                patches.isEmpty() ? null : patches.get(patches.size() - 1))));
    }

    /**
     * The state of the array's last operation, as its record holds it; none before any.
     */
    public TPDArrayUpgradeCmdHdr getUpgradesysState(TPDArrayUpgradeInfo info) throws TPDException {
        TPDArrayUpgradeRetryBuffer rb = TPDArrayUpgradeRetryBuffer.buffer(array.getIpAddress());
        Character cmd = rb.getVal(0);
        if (cmd.equals(TPDArrayUpgradeRetryBuffer.UNDEFINED)) {
            return completed(Collections.emptyList());
        }
        String state = RESULTS.getOrDefault(rb.getLastUpdateResults(), "pending");
        if (rb.isRunning()) {
            state = "in progress";
            for (TPDArrayUpgradeStep step : rb.getSteps()) {
                if (step.getState() == TPDArrayUpgradeStep.State.PAUSED) {
                    state = "paused";
                }
            }
        }
        return completed(List.of(new TPDCmdUpgradesysState(TPDArrayUpgradeRetryBuffer.getCmdString(cmd) + " "
                + state, rb.getStartVersion(), rb.getTargetVersion())));
    }

    private static TPDArrayUpgradeCmdHdr completed(List<? extends TPDBaseObject> data) {
        return new TPDArrayUpgradeCmdHdr(TPDArrayUpgradeCmdHdr.Status.SSMC_CMD_COMPLETED, data);
    }
}

/*
 * Stand-in for the array client's storage array, served from the simulated arrays' data
 * (stubs/array.json): its identity, OS version, staged packages, checks and message catalog, and
 * what its operations change.
 */
package com.tpd.inform.data.array;

import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.base.TPDVersion;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.tpd.inform.data.util.TPDCalculateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;

public class TPDStorageArray extends TPDBaseObject {

    private final JsonNode data;
    private String version;
    private String release;
    private String previousVersion;
    private final List<String> patches = new ArrayList<>();
    private final Map<Long, List<TPDCmdUpgradeCheckResults>> operationData = new ConcurrentHashMap<>();

    public TPDStorageArray(JsonNode data) {
        this.data = data;
        this.version = data.path("version").getTextValue();
        this.release = data.path("release").getTextValue();
        this.previousVersion = data.path("previousVersion").getTextValue();
        for (JsonNode patch : data.path("patches")) {
            patches.add(patch.getTextValue());
        }
    }

    @Override
    public String getUID() {
        return getArrayUID();
    }

    public String getArrayUID() {
        return data.path("wwn").getTextValue();
    }

    public String getArrayName() {
        return data.path("name").getTextValue();
    }

    public String getIpAddress() {
        return data.path("ipAddress").getTextValue();
    }

    public int getNodesCount() {
        return data.path("nodes").getIntValue();
    }

    /**
     * How long the array takes for one check or one step, in milliseconds.
     */
    public long getDelayMs() {
        return data.path("delayMs").getLongValue();
    }

    public synchronized TPDVersion getVersion() {
        TPDVersion base = TPDCalculateUtil.makeTpdVersion(version);
        return new TPDVersion.Builder().setBase(base.getBase()).setBuild(base.getBuild()).setRelease(release)
                .setPatches(patches).build();
    }

    /**
     * The version a revert goes back to, or null.
     */
    public synchronized String getPreviousVersion() {
        return previousVersion;
    }

    /**
     * The installed patches' package names, oldest first.
     */
    public synchronized List<String> getPatches() {
        return new ArrayList<>(patches);
    }

    /**
     * The staged packages: name and properties of each.
     */
    public JsonNode getPackages() {
        return data.path("packages");
    }

    public JsonNode getPackage(String pkgName) {
        for (JsonNode pkg : getPackages()) {
            if (pkg.path("name").getTextValue().equals(pkgName)) {
                return pkg;
            }
        }
        return null;
    }

    /**
     * The checks the array runs, with the result each gives.
     */
    public JsonNode getChecks() {
        return data.path("checks");
    }

    /**
     * The message catalog for a language, as key and text.
     */
    public JsonNode getCatalog(String language) {
        return data.path("catalog").path(language);
    }

    /**
     * Whether the array answers a query for its revert version.
     */
    public boolean reportsRevertInfo() {
        return !data.path("revertInfo").isBoolean() || data.path("revertInfo").getBooleanValue();
    }

    /**
     * The record of the operation the array ran last, as shipped, or a missing node.
     */
    public JsonNode getLastOperation() {
        return data.path("lastOperation");
    }

    /**
     * Installs a staged OS package: its version becomes the array's, the one before it the revert
     * version, and the patches of the old version go.
     */
    public synchronized void install(String pkgName) {
        String[] parts = pkgName.split("-");
        previousVersion = version;
        version = parts[1];
        release = parts.length > 2 ? parts[2] : null;
        patches.clear();
    }

    public synchronized void applyPatch(String pkgName) {
        patches.add(pkgName);
    }

    /**
     * Goes back to the version before the last install (its release label is not known); false
     * where there is none.
     */
    public synchronized boolean revertVersion() {
        if (previousVersion == null) {
            return false;
        }
        version = previousVersion;
        release = null;
        previousVersion = null;
        patches.clear();
        return true;
    }

    /**
     * Removes the last patch; false where there is none.
     */
    public synchronized boolean revertPatch() {
        return !patches.isEmpty() && patches.remove(patches.size() - 1) != null;
    }

    /**
     * The results of a check run so far, by the id of the task that runs it.
     */
    public List<TPDCmdUpgradeCheckResults> getOperationData(Long taskId) {
        List<TPDCmdUpgradeCheckResults> results = taskId == null ? null : operationData.get(taskId);
        return results == null ? Collections.emptyList() : new ArrayList<>(results);
    }

    public void addOperationData(Long taskId, TPDCmdUpgradeCheckResults result) {
        operationData.computeIfAbsent(taskId, id -> Collections.synchronizedList(new ArrayList<>())).add(result);
    }
}

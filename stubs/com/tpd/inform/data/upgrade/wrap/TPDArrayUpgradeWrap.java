/*
 * Stand-in for the array client's upgrade wrap: an array's checks for one time frame, the results
 * of a check run, and the start of an operation's chain.
 */
package com.tpd.inform.data.upgrade.wrap;

import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.exception.TPDException;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.tpd.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdCommon;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class TPDArrayUpgradeWrap {

    private final TPDStorageArray array;
    private final TPDArrayUpgradeTimeFrame timeFrame;

    public TPDArrayUpgradeWrap(TPDStorageArray array, TPDArrayUpgradeTimeFrame timeFrame) {
        this.array = array;
        this.timeFrame = timeFrame;
    }

    /**
     * The checks the array runs in a time frame: every check before an upgrade, those marked
     * "post" after it. With listedOnly, the checks the array leaves out of its check list go.
     */
    public static List<JsonNode> checks(TPDStorageArray array, TPDArrayUpgradeTimeFrame timeFrame,
            boolean listedOnly) {
        List<JsonNode> checks = new ArrayList<>();
        for (JsonNode check : array.getChecks()) {
            boolean inFrame = timeFrame != TPDArrayUpgradeTimeFrame.POST_CHECK || check.path("post").asBoolean();
            boolean listed = !check.path("listed").isBoolean() || check.path("listed").getBooleanValue();
            if (inFrame && (listed || !listedOnly)) {
                checks.add(check);
            }
        }
        return checks;
    }

    public List<TPDCmdUpgradeCheckResults> getCheckList(TPDArrayUpgradeInfo info) throws TPDException {
        List<TPDCmdUpgradeCheckResults> list = new ArrayList<>();
        for (JsonNode check : checks(array, timeFrame, true)) {
            list.add(new TPDCmdUpgradeCheckResults(check, info.getTimeFrame()));
        }
        return list;
    }

    public List<TPDCmdUpgradeCheckResults> getCheckWorkaroundList(TPDArrayUpgradeInfo info) throws TPDException {
        List<TPDCmdUpgradeCheckResults> list = new ArrayList<>();
        for (TPDCmdUpgradeCheckResults check : getCheckList(info)) {
            if (check.getWorkAroundness() > 0) {
                list.add(check);
            }
        }
        return list;
    }

    public List<TPDCmdUpgradeCheckResults> getOperationData(Long checkId) {
        return array.getOperationData(checkId);
    }

    /**
     * Starts the chain of the operation. An upgrade or patch to a package that is not staged does
     * not start, and its record closes as failed.
     */
    public TPDArrayUpgradeCmdHdr start(TPDArrayUpgradeInfo info) {
        char cmd = info.getStateUser();
        if ("SOAP".indexOf(cmd) >= 0 && array.getPackage(info.getTargetVersionStr()) == null) {
            TPDArrayUpgradeRetryBuffer.finish(array.getIpAddress(), TPDArrayUpgradeRetryBuffer.FAILED);
            return new TPDArrayUpgradeCmdHdr(TPDArrayUpgradeCmdHdr.Status.SSMC_CMD_PKG_NOT_STAGED, null);
        }
        TPDArrayUpgradeObjects.put(array.getIpAddress(), TPDArrayUpgradeObjects.OpSema.UPGRADE_CHAIN,
                TPDArrayUpgradeRetryBuffer.getCmdString(cmd), new TPDArrayUpgradeThreadCmdCommon(info.getTimestamp(),
                        info));
        return new TPDArrayUpgradeCmdHdr(TPDArrayUpgradeCmdHdr.Status.SSMC_CMD_STARTED, null);
    }
}

/*
 * Stand-in for the array client's chain walk: it runs the steps of the operation the array's
 * record holds (a pre-check has one step of its own) and tells the trackers the subclass gives of
 * each checkpoint's start and end. Checks run one at a time, each result added to the operation
 * data of the running task; a failing check fails the run unless its workaround was given. Node
 * steps take the array's delay; an advanced upgrade pauses after its first node. The last step of
 * an upgrade installs the package, and reverts undo it. The record closes with the result.
 */
package com.tpd.inform.data.upgrade.tracker;

import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.task.TPDApplicationTask;
import com.tpd.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeObjects;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeUtils.OpFileType;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeChainElement;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint.FinalRC;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeStep;
import com.tpd.inform.data.upgrade.monitor.TPDArrayUpgradeMonitor;
import com.tpd.inform.data.upgrade.monitor.TPDArrayUpgradeThreadCmdCommon;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

import java.time.Instant;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.JsonNode;

public abstract class TPDArrayUpgradeChainWalk {

    private final TPDCliConnectorUpgrades connUpgrades;
    private final Long ts;
    private final TPDArrayUpgradeInfo info;
    private TPDStorageArray array;
    private String ip;
    private TPDArrayUpgradeWrap wrap;

    protected TPDArrayUpgradeChainWalk(TPDCliConnectorUpgrades connUpgrades, Long ts, TPDArrayUpgradeInfo info) {
        this.connUpgrades = connUpgrades;
        this.ts = ts;
        this.info = info;
    }

    protected abstract TPDArrayUpgradeChainExecutionTrackerCommon getTrackerChecks(String ipAddress,
            TPDArrayUpgradeWrap opWrap, Long ts, TPDArrayUpgradeMessageHandler msgHandler,
            TPDArrayUpgradeCheckStateHdr chkHdr);

    protected abstract TPDArrayUpgradeChainExecutionTrackerCommon getTrackerUpgrade(String ipAddress,
            TPDArrayUpgradeWrap opWrap, Long ts, TPDArrayUpgradeMessageHandler msgHandler);

    protected abstract TPDArrayUpgradeChainExecutionTrackerCommon getTrackerAdmithw(String ipAddress,
            TPDArrayUpgradeWrap opWrap, Long ts, TPDArrayUpgradeMessageHandler msgHandler);

    public TPDArrayUpgradeChainElement.RCType exec() {
        array = connUpgrades.getArray();
        ip = array.getIpAddress();
        wrap = new TPDArrayUpgradeWrap(array, TPDArrayUpgradeTimeFrame.UPGRADE);
        boolean preCheck = info.getStateUser() == 'V';
        char cmd = preCheck ? 'V' : TPDArrayUpgradeRetryBuffer.buffer(ip).getVal(0);
        List<TPDArrayUpgradeStep> steps = preCheck
                ? List.of(new TPDArrayUpgradeStep("PRECHECK", TPDArrayUpgradeStep.State.NOT_STARTED, 0))
                : TPDArrayUpgradeRetryBuffer.buffer(ip).getSteps();
        TPDArrayUpgradeMonitor monitor = new TPDArrayUpgradeMonitor();
        String monitorKey = TPDArrayUpgradeObjects.put(ip, TPDArrayUpgradeObjects.OpSema.UPGRADE_MONITOR,
                TPDArrayUpgradeRetryBuffer.getCmdString(cmd), monitor);
        Character result = TPDArrayUpgradeRetryBuffer.COMPLETED;
        try {
            for (int i = 0; i < steps.size() && result == TPDArrayUpgradeRetryBuffer.COMPLETED; i++) {
                TPDArrayUpgradeStep step = steps.get(i);
                if (step.getState() == TPDArrayUpgradeStep.State.COMPLETED) {
                    continue;
                }
                step.setState(TPDArrayUpgradeStep.State.RUNNING);
                FinalRC rc = runStep(cmd, step.getId());
                step.setState(rc == FinalRC.FAIL ? TPDArrayUpgradeStep.State.FAILED
                        : TPDArrayUpgradeStep.State.COMPLETED);
                if (rc == FinalRC.FAIL) {
                    result = TPDArrayUpgradeRetryBuffer.FAILED;
                } else if (rc == FinalRC.ADVANCED_UPGRADE_ABORT_OK) {
                    result = TPDArrayUpgradeRetryBuffer.ABORTED;
                } else if (cmd == 'A' && step.getId().equals("NODE_0") && i + 1 < steps.size()
                        && steps.get(i + 1).getId().startsWith("NODE_") && !pause(monitor)) {
                    result = TPDArrayUpgradeRetryBuffer.STOPPED;
                }
            }
        } finally {
            TPDArrayUpgradeObjects.remove(ip, monitorKey);
            TPDArrayUpgradeObjects.remove(ip, TPDArrayUpgradeObjects.key(ip, TPDArrayUpgradeObjects.OpSema.UPGRADE_CHAIN,
                    TPDArrayUpgradeRetryBuffer.getCmdString(info.getStateUser())));
            if (!preCheck) {
                TPDArrayUpgradeRetryBuffer.finish(ip, result);
            }
        }
        return result == TPDArrayUpgradeRetryBuffer.COMPLETED || result == TPDArrayUpgradeRetryBuffer.ABORTED
                ? TPDArrayUpgradeChainElement.RCType.PASS : TPDArrayUpgradeChainElement.RCType.FAIL;
    }

    private FinalRC runStep(char cmd, String stepId) {
        String target = info.getTargetVersionStr();
        switch (stepId) {
        case "PRECHECK":
            return runChecks(OpFileType.PRECHECK, TPDArrayUpgradeTimeFrame.PRE_CHECK);
        case "POSTCHECK":
            return runChecks(OpFileType.POSTCHECK, TPDArrayUpgradeTimeFrame.POST_CHECK);
        case "ADMITHW":
            return runOperation(getTrackerAdmithw(ip, wrap, ts, info.getMessageHandler()), OpFileType.ADMITHW,
                    "admithw", () -> true, FinalRC.SUCCESS);
        case "PATCH":
            return runUpgrade(OpFileType.UPGRADE_PATCH, "upgradesys -patch " + target, () -> {
                array.applyPatch(target);
                return true;
            }, FinalRC.SUCCESS);
        case "REVERT_PATCH":
            return runUpgrade(OpFileType.UPGRADE_REVERT_PATCH, "upgradesys -revertpatch", array::revertPatch,
                    FinalRC.SUCCESS);
        case "REVERT":
            if (cmd != 'C') {
                return runUpgrade(OpFileType.UPGRADE_REVERT_MU, "upgradesys -revert", array::revertVersion,
                        FinalRC.SUCCESS);
            }
            TPDArrayUpgradeObjects.setRevertNodeFlag(ip, true);
            try {
                return runUpgrade(OpFileType.UPGRADE_SIMPLE, "upgradesys -abort", () -> true,
                        FinalRC.ADVANCED_UPGRADE_ABORT_OK);
            } finally {
                TPDArrayUpgradeObjects.setRevertNodeFlag(ip, false);
            }
        case "FINISH":
            if (array.getPackage(target) == null) {
                return FinalRC.FAIL;
            }
            array.install(target);
            return FinalRC.SUCCESS;
        default:
            OpFileType op = "AB".indexOf(cmd) >= 0 ? OpFileType.UPGRADE_ADVANCED
                    : "OD".indexOf(cmd) >= 0 ? OpFileType.UPGRADE_OFFLINE : OpFileType.UPGRADE_SIMPLE;
            return runUpgrade(op, "upgradesys -node " + stepId.substring(stepId.indexOf('_') + 1), () -> true,
                    FinalRC.SUCCESS);
        }
    }

    private FinalRC runUpgrade(OpFileType op, String command, BooleanSupplier action, FinalRC success) {
        return runOperation(getTrackerUpgrade(ip, wrap, ts, info.getMessageHandler()), op, command, action, success);
    }

    /**
     * One checkpoint: the array runs the command for its delay, then the action.
     */
    private FinalRC runOperation(TPDArrayUpgradeChainExecutionTrackerCommon tracker, OpFileType op, String command,
            BooleanSupplier action, FinalRC success) {
        TPDArrayUpgradeCheckpoint cp = new TPDArrayUpgradeCheckpoint(op, array.getVersion());
        tracker.updateTaskStartStatus(cp);
        String key = TPDArrayUpgradeObjects.put(ip, TPDArrayUpgradeObjects.OpSema.UPGRADE_CMD, command,
                new TPDArrayUpgradeThreadCmdCommon(ts, info));
        try {
            sleep(array.getDelayMs());
            cp.setFinalRC(action.getAsBoolean() ? success : FinalRC.FAIL);
        } finally {
            TPDArrayUpgradeObjects.remove(ip, key);
        }
        tracker.updateTaskEndStatus(cp);
        return cp.getFinalRC();
    }

    private FinalRC runChecks(OpFileType op, TPDArrayUpgradeTimeFrame timeFrame) {
        TPDArrayUpgradeCheckStateHdr chkHdr = new TPDArrayUpgradeCheckStateHdr();
        TPDArrayUpgradeChainExecutionTrackerCommon tracker = getTrackerChecks(ip, wrap, ts, info.getMessageHandler(),
                chkHdr);
        TPDApplicationTask task = TPDApi.getInstance().getTaskManager().getCurrentTask();
        List<String> workarounds = info.getStoreServUpgradeParms().getUpgradeWorkarounds();
        TPDArrayUpgradeCheckpoint cp = new TPDArrayUpgradeCheckpoint(op, array.getVersion());
        tracker.updateTaskStartStatus(cp);
        FinalRC rc = FinalRC.SUCCESS;
        for (JsonNode check : TPDArrayUpgradeWrap.checks(array, timeFrame, false)) {
            String start = Instant.now().toString();
            String key = TPDArrayUpgradeObjects.put(ip, TPDArrayUpgradeObjects.OpSema.UPGRADE_CMD,
                    "checkupgrade " + check.path("name").getTextValue(), new TPDArrayUpgradeThreadCmdCommon(ts, info));
            sleep(array.getDelayMs());
            TPDArrayUpgradeObjects.remove(ip, key);
            TPDCmdUpgradeCheckResults result = new TPDCmdUpgradeCheckResults(check, timeFrame,
                    check.path("return").getIntValue(), start, Instant.now().toString());
            chkHdr.addResult(result);
            if (task != null) {
                array.addOperationData(task.getID(), result);
            }
            String code = result.getWorkAroundCode();
            info.getMessageHandler().updateTaskMessage("Upgrade.task.checkResult", "{0}: {1}",
                    code == null ? result.getTestName() : "SCR_" + code + "_NAME", result.getTestText());
            if ((result.getTestReturn() == 1 || result.getTestReturn() == 5) && !workarounds.contains(code)) {
                rc = FinalRC.FAIL;
            } else if (result.getTestReturn() == 2 && rc == FinalRC.SUCCESS) {
                rc = FinalRC.CONTINUE;
            }
        }
        cp.setFinalRC(rc);
        tracker.updateTaskEndStatus(cp);
        return rc == FinalRC.FAIL ? FinalRC.FAIL : FinalRC.SUCCESS;
    }

    /**
     * Pauses an advanced upgrade through the upgrade tracker; false when it was stopped.
     */
    private boolean pause(TPDArrayUpgradeMonitor monitor) {
        TPDArrayUpgradeChainExecutionTrackerUpgrade tracker = (TPDArrayUpgradeChainExecutionTrackerUpgrade)
                getTrackerUpgrade(ip, wrap, ts, info.getMessageHandler());
        monitor.setWaitFlag(true);
        tracker.runAdvancedPauseHandler();
        monitor.setWaitFlag(false);
        if (!tracker.isStopRequested()) {
            return true;
        }
        TPDArrayUpgradeRetryBuffer.updateRunningOrPausedStep(TPDArrayUpgradeStep.State.STOPPED, ip);
        TPDArrayUpgradeCheckpoint cp = new TPDArrayUpgradeCheckpoint(OpFileType.UPGRADE_ADVANCED, array.getVersion());
        cp.setFinalRC(FinalRC.INTERRUPT);
        tracker.updateTaskEndStatus(cp);
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Stand-in for the array client's retry buffer: each array's record, by IP address, of its last
 * operation: the command (position 0 of the state buffer) and admit-hardware flag (position 1),
 * start and target version, steps, last result and task details. It refuses a new operation while
 * one runs, and a recovery when the last operation did not fail or stop. A pre-check is not
 * recorded.
 */
package com.tpd.inform.data.upgrade.io;

import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;

public class TPDArrayUpgradeRetryBuffer {

    public static final Character UNDEFINED = '-';
    public static final Character COMPLETED = 'C';
    public static final Character FAILED = 'F';
    public static final Character STOPPED = 'S';
    public static final Character ABORTED = 'A';

    private static final Map<Character, String> COMMANDS = Map.ofEntries(Map.entry('S', "U_SIMPLE"),
            Map.entry('O', "U_OFFLINE"), Map.entry('A', "U_ADVANCED"), Map.entry('B', "U_ADVANCED_NEXT"),
            Map.entry('P', "U_PATCH"), Map.entry('R', "U_REVERTMU"), Map.entry('Q', "U_REVERTPATCH"),
            Map.entry('C', "U_RECOVER_REVERT"), Map.entry('T', "U_RECOVER_RESUME"),
            Map.entry('D', "U_RESUME_OFFLINE"), Map.entry('E', "U_RESUME_PATCH"), Map.entry('V', "U_PRECHECK"),
            Map.entry('K', "U_POSTCHECK"), Map.entry('H', "U_ADMITHW"));

    private static final Map<String, TPDArrayUpgradeRetryBuffer> BUFFERS = new ConcurrentHashMap<>();

    private final String ipAddress;
    private final char[] stateBuffer = {UNDEFINED, UNDEFINED};
    private String startVersion;
    private String targetVersion;
    private Character lastUpdateResults = UNDEFINED;
    private List<TPDArrayUpgradeStep> steps = new ArrayList<>();
    private String taskDetails;
    private boolean running;
    private int rc = 0;
    private TPDArrayUpgradeMessage errMsg;

    private TPDArrayUpgradeRetryBuffer(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Reads the array's record of its last operation from its data.
     */
    public static void load(TPDStorageArray array) {
        JsonNode last = array.getLastOperation();
        if (last.isMissingNode()) {
            return;
        }
        TPDArrayUpgradeRetryBuffer rb = buffer(array.getIpAddress());
        rb.stateBuffer[0] = last.path("command").getTextValue().charAt(0);
        rb.stateBuffer[1] = last.path("admithw").asText().isEmpty() ? 'N' : last.path("admithw").asText().charAt(0);
        rb.startVersion = last.path("startVersion").getTextValue();
        rb.targetVersion = last.path("targetVersion").getTextValue();
        rb.lastUpdateResults = last.path("result").getTextValue().charAt(0);
        rb.taskDetails = last.path("details").getTextValue();
        for (JsonNode step : last.path("steps")) {
            rb.steps.add(new TPDArrayUpgradeStep(step.path("id").getTextValue(),
                    TPDArrayUpgradeStep.State.valueOf(step.path("state").getTextValue()), System.currentTimeMillis()));
        }
    }

    public static String getCmdString(Character cmd) {
        return COMMANDS.getOrDefault(cmd, "U_UNDEFINED");
    }

    /**
     * The live record of the array at this address, made empty when there is none.
     */
    public static TPDArrayUpgradeRetryBuffer buffer(String ipAddress) {
        return BUFFERS.computeIfAbsent(ipAddress, TPDArrayUpgradeRetryBuffer::new);
    }

    /**
     * The array's upgradesys state is read from this same record, so there is nothing to merge.
     */
    public static TPDArrayUpgradeRetryBuffer injectUpgradesysStateIntoRetryBuffer(TPDArrayUpgradeCmdHdr hdr,
            String ipAddress) {
        return buffer(ipAddress);
    }

    /**
     * A copy of the record for the update view, or null before any operation.
     */
    public static TPDArrayUpgradeRetryBuffer getUpdateViewRetryBuffer(String ipAddress) {
        TPDArrayUpgradeRetryBuffer rb = BUFFERS.get(ipAddress);
        if (rb == null || rb.stateBuffer[0] == UNDEFINED) {
            return null;
        }
        synchronized (rb) {
            TPDArrayUpgradeRetryBuffer copy = new TPDArrayUpgradeRetryBuffer(ipAddress);
            copy.stateBuffer[0] = rb.stateBuffer[0];
            copy.stateBuffer[1] = rb.stateBuffer[1];
            copy.startVersion = rb.startVersion;
            copy.targetVersion = rb.targetVersion;
            copy.lastUpdateResults = rb.lastUpdateResults;
            copy.taskDetails = rb.taskDetails;
            for (TPDArrayUpgradeStep step : rb.steps) {
                copy.steps.add(new TPDArrayUpgradeStep(step.getId(), step.getState(), step.getLastUpdated()));
            }
            return copy;
        }
    }

    /**
     * Starts the record of a new operation. A recovery (C, T) keeps the interrupted operation's
     * record, so that position 0 still names its command; the next part of an advanced upgrade (B)
     * goes on with the record of the advanced upgrade. A pre-check (V) gets a record of its own
     * that is not kept.
     */
    public static synchronized TPDArrayUpgradeRetryBuffer init3(Character cmd, Character cmdx, String ipAddress,
            String startVersion, String targetVersion) {
        TPDArrayUpgradeRetryBuffer rb = buffer(ipAddress);
        if (rb.isBusy()) {
            return refused("TPDUpgrade.0001", "Operation " + getCmdString(rb.stateBuffer[0])
                    + " is already running on the array", getCmdString(rb.stateBuffer[0]));
        }
        if (cmd == 'V') {
            rb = new TPDArrayUpgradeRetryBuffer(ipAddress);
        } else if (cmd == 'C' || cmd == 'T') {
            if (!FAILED.equals(rb.lastUpdateResults) && !STOPPED.equals(rb.lastUpdateResults)) {
                return refused("TPDUpgrade.0002", "There is no failed or stopped operation to recover");
            }
            return rb;
        } else if (cmd == 'B') {
            if ("AB".indexOf(rb.stateBuffer[0]) < 0 || COMPLETED.equals(rb.lastUpdateResults)) {
                return refused("TPDUpgrade.0003", "There is no advanced upgrade to go on with");
            }
            return init3(cmd, cmdx, ipAddress);
        }
        synchronized (rb) {
            rb.stateBuffer[0] = cmd;
            rb.stateBuffer[1] = cmdx;
            rb.startVersion = startVersion;
            rb.targetVersion = targetVersion;
            rb.lastUpdateResults = UNDEFINED;
            rb.steps = new ArrayList<>();
            rb.taskDetails = null;
            rb.running = cmd != 'V';
        }
        return rb;
    }

    /**
     * Records the command a recovery runs; versions and steps stay those of the interrupted
     * operation.
     */
    public static synchronized TPDArrayUpgradeRetryBuffer init3(Character cmd, Character cmdx, String ipAddress) {
        TPDArrayUpgradeRetryBuffer rb = buffer(ipAddress);
        synchronized (rb) {
            rb.stateBuffer[0] = cmd;
            rb.stateBuffer[1] = cmdx;
            rb.lastUpdateResults = UNDEFINED;
            rb.running = true;
        }
        return rb;
    }

    private static TPDArrayUpgradeRetryBuffer refused(String messageID, String message, String... args) {
        TPDArrayUpgradeRetryBuffer rb = new TPDArrayUpgradeRetryBuffer(null);
        rb.rc = 1;
        rb.errMsg = new TPDArrayUpgradeMessage(messageID, message, args);
        return rb;
    }

    /**
     * An operation runs while its record is open and the task that runs it lives.
     */
    private boolean isBusy() {
        if (!running) {
            return false;
        }
        for (TPDStorageArray array : TPDApi.getInstance().getArrayManager().getAllArrays()) {
            if (array.getIpAddress().equals(ipAddress)
                    && TPDApi.getInstance().getTaskManager().hasLiveTask(array.getArrayUID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the record of the operation with its result.
     */
    public static void finish(String ipAddress, Character result) {
        TPDArrayUpgradeRetryBuffer rb = buffer(ipAddress);
        synchronized (rb) {
            rb.lastUpdateResults = result;
            rb.running = false;
        }
    }

    public static void setTargetVersion(String targetVersion, String ipAddress) {
        buffer(ipAddress).targetVersion = targetVersion;
    }

    public static void setTaskDetails(String details, String ipAddress) {
        buffer(ipAddress).taskDetails = details;
    }

    /**
     * Pauses the running step, or else the next one to run.
     */
    public static void pauseRebootOrFinishStep(String ipAddress) {
        TPDArrayUpgradeRetryBuffer rb = buffer(ipAddress);
        synchronized (rb) {
            TPDArrayUpgradeStep step = rb.findStep(TPDArrayUpgradeStep.State.RUNNING);
            if (step == null) {
                step = rb.findStep(TPDArrayUpgradeStep.State.NOT_STARTED);
            }
            if (step != null) {
                step.setState(TPDArrayUpgradeStep.State.PAUSED);
            }
        }
    }

    public static void updateRunningOrPausedStep(TPDArrayUpgradeStep.State state, String ipAddress) {
        TPDArrayUpgradeRetryBuffer rb = buffer(ipAddress);
        synchronized (rb) {
            for (TPDArrayUpgradeStep step : rb.steps) {
                TPDArrayUpgradeStep.State current = step.getState();
                if (current == TPDArrayUpgradeStep.State.RUNNING || current == TPDArrayUpgradeStep.State.PAUSED
                        || current == TPDArrayUpgradeStep.State.STOPPING) {
                    step.setState(state);
                    return;
                }
            }
        }
    }

    private TPDArrayUpgradeStep findStep(TPDArrayUpgradeStep.State state) {
        for (TPDArrayUpgradeStep step : steps) {
            if (step.getState() == state) {
                return step;
            }
        }
        return null;
    }

    /**
     * Lays out the steps of the recorded command for an array with this many nodes and returns
     * their count. A resumed command keeps the steps done and runs the others again.
     */
    public synchronized int getTaskSteps(int nodesCount) {
        char cmd = stateBuffer[0];
        boolean resume = cmd == 'T' || cmd == 'B' || cmd == 'D' || cmd == 'E';
        if (resume && !steps.isEmpty()) {
            for (TPDArrayUpgradeStep step : steps) {
                if (step.getState() != TPDArrayUpgradeStep.State.COMPLETED) {
                    step.setState(TPDArrayUpgradeStep.State.NOT_STARTED);
                }
            }
            return steps.size();
        }
        List<String> ids = new ArrayList<>();
        if ("SOATBD".indexOf(cmd) >= 0) {
            ids.add("PRECHECK");
            for (int node = 0; node < nodesCount; node++) {
                ids.add("NODE_" + node);
            }
            ids.add("FINISH");
        } else if (cmd == 'P' || cmd == 'E') {
            ids.add("PRECHECK");
            ids.add("PATCH");
        } else if (cmd == 'R' || cmd == 'C') {
            ids.add("REVERT");
        } else if (cmd == 'Q') {
            ids.add("REVERT_PATCH");
        } else if (cmd == 'K') {
            ids.add("POSTCHECK");
        } else if (cmd == 'H') {
            ids.add("ADMITHW");
        } else {
            ids.add("PRECHECK");
        }
        steps = new ArrayList<>();
        for (String id : ids) {
            steps.add(new TPDArrayUpgradeStep(id, TPDArrayUpgradeStep.State.NOT_STARTED, 0));
        }
        return steps.size();
    }

    public int getRc() {
        return rc;
    }

    public TPDArrayUpgradeMessage getErrMsg() {
        return errMsg;
    }

    public Character getVal(int position) {
        return stateBuffer[position];
    }

    public String getStateBuffer() {
        return new String(stateBuffer);
    }

    public String getStartVersion() {
        return startVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public Character getLastUpdateResults() {
        return lastUpdateResults;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized List<TPDArrayUpgradeStep> getSteps() {
        return new ArrayList<>(steps);
    }

    public String getTaskDetails() {
        return taskDetails;
    }
}

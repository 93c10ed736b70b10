/*
 * Runs a storage-system upgrade as an application task. execute() registers the task with a
 * localized name, the step list from info and, for state codes 'A' and 'B', custom resume and stop
 * actions; for upgrade, post and admithw runs it also records the system in a map shared by every
 * executor. When _run() runs, executeUpdate() resolves a target version for 'R' and 'Q', may wait
 * for a prerequisite task, starts the upgrade through the wrapper and walks the command chain,
 * whose result decides how the task ends. The nested MessageHandler routes chain progress into
 * task status and messages. Most updates also copy the task details into the retry buffer kept per
 * IP address.
 */
package com.hp.tpd.upgrade.logic.tpd.executors;

import com.hp.tpd.automation.intercomm.ApplicationTaskDefaultActions;
import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.automation.intercomm.UpdateOperationExecutor;
import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.foundation.web.HypermediaUtil;
import com.hp.tpd.servicesupport.intercomm.ServiceSupportCommunicator;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.chrp.errors.MessageRegistryStore;
import com.hp.tpd.share.logic.module.ApiVersion;
import com.hp.tpd.share.resteasy.filters.ClientSessionDataStore;
import com.hp.tpd.upgrade.util.MsgCatalogUtils;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.task.TPDApplicationTask;
import com.tpd.inform.data.task.TPDApplicationTaskAction;
import com.tpd.inform.data.task.TPDTaskState;
import com.tpd.inform.data.task.TPDTaskType;
import com.tpd.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeLogUtils;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMessageHandler;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeChainElement;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradesysRevertVersion;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.resteasy.spi.ResteasyUriInfo;

public class UpgradeStoreServChainExec extends UpdateOperationExecutor {
    
    /**
     * Read from the client session once, at construction; every localText() lookup uses them, so
     * later messages keep the caller's locale and API version.
     */
    private final ApiVersion apiVersion;
    private final String locale;

    private String ipAddress = null;
    private String arrayName = null;
    private TPDCliConnectorUpgrades connUpgrades = null;
    private TPDArrayUpgradeInfo info = null;
    /**
     * Set once in the constructor, then handed to info, to the chain walk and to the response from
     * execute(), so all three carry the same value.
     */
    private Long chainTimestamp = null;
    /**
     * Stays UNDEFINED until walk.exec() returns; _run() closes the task only on PASS or FAIL, and
     * handleLogForAdmitHw() starts a new log only on PASS.
     */
    private TPDArrayUpgradeChainElement.RCType finalRC = TPDArrayUpgradeChainElement.RCType.UNDEFINED;
    private final String preTaskUID; // pretask must finish before this task starts its chain
    
    private static final int MAX_TASK_WAIT = 11520;
    
    /**
     * Static, so it is shared by every executor in the process. Entries are added in execute() and
     * removed when _run() ends, only while they still hold this task's UID; both are synchronized, so
     * a task that ends at once cannot remove its entry before execute() adds it.
     */
    private static ConcurrentHashMap<String, String> taskMap = new ConcurrentHashMap<String,String>(); // manages running upgrade-related tasks;
                                                                                                       //  key is system WWN; value is taskUID
   
    // Bundle keys
    private final static String WAITING_ON_TASK_TO_COMPLETE = "ServiceSupport.Upg.waittask";
    /**
     * Labels for the custom resume and stop actions that execute() adds for state codes 'A' and
     * 'B'.
     */
    private final static String ADV_UPGRADE_RESUME = "ServiceSupport.Upg.advUpgradeResume";
    private final static String ADV_UPGRADE_STOP = "ServiceSupport.Upg.advUpgradeStop";
    
    /**
     * Started exactly once, in executeUpdate(), with info; any status other than SSMC_CMD_STARTED
     * fails the task.
     */
    private TPDArrayUpgradeWrap wrap = null;

    public UpgradeStoreServChainExec(URI reqBaseURI, String sessionToken, String systemWWN,
                              String arrayName, String ipAddress, TPDArrayUpgradeWrap wrap, TPDCliConnectorUpgrades connUpgrades,
                              TPDArrayUpgradeInfo info, String preTaskUID) throws BaseException {
        super(reqBaseURI, sessionToken, systemWWN, true);
        apiVersion = ClientSessionDataStore.INSTANCE.getSessionData().getApiVersion();
        locale = ClientSessionDataStore.INSTANCE.getSessionData().getLocale();
        this.wrap = wrap;
        this.ipAddress = ipAddress;
        this.arrayName = arrayName;
        this.connUpgrades = connUpgrades;
        this.info = info;
        // Taken at construction rather than at run time, so the timestamp returned by execute()
        // already matches the one the chain uses later.
        this.chainTimestamp = System.currentTimeMillis();
        this.preTaskUID = preTaskUID;
        super.setClonedSessionTimeout(MAX_TASK_WAIT);
    }

    @Override
    protected synchronized void _run() {
        // Marks the task running before any work, so the pretask wait and the chain walk show up
        // under a running task.
        try {
            setApplicationTaskRunning();
            executeUpdate();
            // Any result other than PASS or FAIL leaves the task state as the chain walk or the
            // framework set it.
            if(finalRC == TPDArrayUpgradeChainElement.RCType.PASS) {
                setApplicationTaskDone(true);                
            } else if(finalRC == TPDArrayUpgradeChainElement.RCType.FAIL) {
                setApplicationTaskDone(false);                
            }
        } catch (Exception ex) {
            logger.error("Exception occurred updating object", ex);
            // Records the exception on the task; the cleanup below still runs.
            updateApplicationTask(ex);
        } finally {
            // Cleanup runs whether the run passed, failed or threw. The two-argument remove
            // deletes the entry only while it still maps to this task's UID, so a newer task
            // registered for the same WWN keeps its entry.
            updateRetryBufferDetails();
            handleLogForAdmitHw();
            setApplicationTaskSticky(false);
            taskMap.remove(systemWWN, getTaskUID());
            logger.debug("TaskMap: Removed " + systemWWN + "; count = " + taskMap.size());
        }
    }
      
    /**
     * Checks if this is being called for admitting hardware.
     * If so, sends the log to HQ and sets the startNewLog flag
     * to true only if the chain execution was successful.
     */
    private void handleLogForAdmitHw() {
        String admitHwTaskCode = "Upgrade.taskname.U_ADMITHW";
        String admitHwTaskName = localText(admitHwTaskCode);
        // The task name is compared with the admithw name localized in this executor's locale, the
        // same way execute() built it; trim() ignores surrounding spaces.
        if(getTaskName().trim().equals(admitHwTaskName)) {
            logger.info("sendLogToHQ for task " + admitHwTaskName);
            boolean startNewLog = false;
            // if exec was a success then startNewLog is set,
            // otherwise startNewLog stays false
            if(finalRC == TPDArrayUpgradeChainElement.RCType.PASS) {    
                startNewLog = true;                
            }
            // The log is sent on every result; only the startNewLog flag written afterwards
            // depends on PASS.
            sendLogToHQ();
            updateLogTracking(startNewLog, ipAddress);
        }
        
    }
    
    /**
     * sends log to HQ
     */
    private void sendLogToHQ() {
        // Request URI info for the local service-support REST root, needed by handleSendLog.
        ResteasyUriInfo uriInfo = new  ResteasyUriInfo("https://localhost:8443/servicesupport/REST", "", "");
        try {
            // Uses the internal local admin session token, not the user's session.
            String sessionToken = SessionCommunicator.getInternalLocalAdminSessiontoken();
            ServiceSupportCommunicator.handleSendLog(sessionToken, systemWWN, uriInfo);
        } catch (Throwable t) {
            logger.error("sendLogToHQ encountered problem: " + t.getMessage(), t);
        } 
    }

    /**
     * Updates the startNewLog flag in the log info
     */
    private void updateLogTracking(boolean newLogFlag, String ipAddress) {        
        // Stored as the string "true" or "false" under the key startNewLog, in the log info for
        // this IP address.
        TPDArrayUpgradeLogUtils.setLogInfo(ipAddress, "startNewLog", String.valueOf(newLogFlag));        
    }

    /**
     * Wait for some other upgrade task
     */
    private void waitForPreTaskComplete() throws Exception  {
        // Fails with a BaseException before any waiting if the pretask is not found; the message
        // shows the task's numeric ID rather than its UID.
        long taskid = getTaskIdFromTaskUID(preTaskUID);
        updateApplicationTaskMessage(localText(WAITING_ON_TASK_TO_COMPLETE, Long.toString(taskid)));

        boolean taskIsRunning = true;
        long pause = 0; // first wait should be 0 to minimize latency
        // Polls until the pretask reaches a terminal state, with no upper bound. The first check
        // is immediate and later checks are 5 seconds apart. If the pretask can't be found, a
        // BaseException ends this task, as does an interrupt of the wait.
        while(taskIsRunning) {
            sleepInMilli(pause);
            taskIsRunning = isTaskRunning(preTaskUID);
            // Applies from the second check on.
            pause = 5_000L; // wait 5 seconds
        }
    }
    
    private long getTaskIdFromTaskUID(String taskuid) throws BaseException {
        TPDApplicationTask task = getTaskObject(taskuid);
        return task.getID();
    }
    
    /**
     * Only these five states count as finished; every other state counts as running, so the wait
     * goes on.
     */
    private boolean isTaskRunning(String taskuid) throws BaseException {
        TPDApplicationTask task = getTaskObject(taskuid);
        TPDTaskState tpdTaskState = task.getState();
        switch (tpdTaskState) {
            case INTERRUPTED:
            case KILLED:
            case EXCEPTION:
            case COMPLETED:
            case TERMINATED:
                return false;
            default:
                return true;
        }
    }
    
    private TPDApplicationTask getTaskObject(String taskuid) throws BaseException {
        // A null result and an object that is not an application task both end in the
        // BaseException below, with the task name and UID as extended message arguments.
        TPDBaseObject apiObject = TPDApi.getInstance().getTaskManager().getObject(taskuid);
        if (apiObject != null) {
            if (apiObject instanceof TPDApplicationTask) {
                return (TPDApplicationTask) apiObject;
            }
        }
        throw new BaseException("Task with UID " + taskuid + " not found").setExtendedErrorMessage(
                getTaskName(), taskuid);
    }
    
    private void sleepInMilli(long pause) throws InterruptedException {
        try {
            Thread.sleep(pause);
        } catch (InterruptedException e) {
            // keep the interrupt and end the wait, so the task can be stopped
            Thread.currentThread().interrupt();
            throw e;
        }
    }
    
    public static ConcurrentHashMap<String, String> getTaskMap() {
        // Returns the live shared map itself, so callers see and change the same entries as every
        // executor.
        return taskMap;
    }
    
    public void executeUpdate() throws Exception {
        logger.info("In executeUpdate");
        // The handler is installed before anything else, so every chain message reaches this task.
        info.setMessageHandler(new MessageHandler());     
        info.setTimestamp(chainTimestamp);        
        
        // Only 'R' and 'Q' resolve a target version, from the revert-version command: 'Q' uses the
        // release string, 'R' the internal version. Either helper gives null when the data element
        // is null.
        if((info.getStateUser().charValue() == 'R')
            || (info.getStateUser().charValue() == 'Q')) {
            TPDArrayUpgradeCmdHdr revertHdr = connUpgrades.getUpgradesysRevertVersion();
            TPDCmdUpgradesysRevertVersion ver = (TPDCmdUpgradesysRevertVersion)revertHdr.getDataElement();
            String targetVersionStr;
            
            if(info.getStateUser().charValue() == 'Q') {
                targetVersionStr = generatePackageNameForPatch(ver);
            } else {
                targetVersionStr = generatePackageName(ver);
            }
            // Stored before updateShortDescription(), so the short description includes the
            // version.
            info.setTargetVersionStr(targetVersionStr); // stash in info
            TPDArrayUpgradeRetryBuffer.setTargetVersion(targetVersionStr,ipAddress);
        }
        
        updateShortDescription();

        // links to support update view, only for upgrade/post/admithw
        if((info.getStoreServUpgradeParms().getAction().equalsIgnoreCase("upgrade")) ||
                (info.getStoreServUpgradeParms().getType().equalsIgnoreCase("post")) ||
                (info.getStoreServUpgradeParms().getType().equalsIgnoreCase("admithw"))) {
            String updateViewLinkText = localText("Upgrade.updateViewLink");
            List<TPDApplicationTaskAction> customActions = new ArrayList<TPDApplicationTaskAction>();
            customActions.add(makeCustomAction(updateViewLinkText, "show/updatesetup", "system",
                    "systemviewservice", "system", null, new String[] {super.getSystemWWN()}));
    
            super.updateApplicationTaskActions(customActions);
        }

        // The wait comes after the description and links are set, so the user sees the task while
        // it is blocked.
        if (this.preTaskUID != null) {
            logger.info("Waiting for pretask (" + preTaskUID + ") to complete");
            waitForPreTaskComplete();
        }
        // Any status other than SSMC_CMD_STARTED throws; _run() catches it and records it on the
        // task.
        TPDArrayUpgradeCmdHdr hdr = wrap.start(info);
        if (hdr.getStatus() != TPDArrayUpgradeCmdHdr.Status.SSMC_CMD_STARTED) {
            String errStr = "ERROR: Failed to start; Status code: " + hdr.getStatus().toString();
            throw new BaseException(errStr).setExtendedErrorMessage("Upgrade.task.error.failedToStart", hdr.getStatus().toString());
        }
        // The walk gets this executor for callbacks; its result becomes finalRC, which _run()
        // checks.
        TPDArrayUpgradeChainWalk2 walk = new TPDArrayUpgradeChainWalk2(connUpgrades, chainTimestamp, info, this);
        finalRC = walk.exec();
    }
    
    /**
     * Updates short description for the task
     */
    private void updateShortDescription() {
        // Key is "Upgrade.shortdesc." plus the command string for the state code; the target
        // version is passed as an argument only when one is set.
        String shortDescCode = "Upgrade.shortdesc."
                + TPDArrayUpgradeRetryBuffer.getCmdString(info.getStateUser());
        String shortDesc;
        if (info.getTargetVersionStr() == null) {
            shortDesc = localText(shortDescCode);
        } else {
            shortDesc = localText(shortDescCode, info.getTargetVersionStr());
        }
        updateApplicationTaskShortMessage(shortDesc);
    }

    /**
     * Returns null when ver is null.
     */
    private String generatePackageNameForPatch(TPDCmdUpgradesysRevertVersion ver) {

        String verString = null;
        if (ver != null) {
            verString = ver.getVersionRelease();
        }
        return verString;
    }
    

    /**
     * Returns null when ver is null.
     */
    private String generatePackageName(TPDCmdUpgradesysRevertVersion ver) {

        String verString = null;
        if (ver != null) {
            verString = ver.getVersionInternal();
        }
        return verString;
    }

    /**
     * Synchronized like _run(), so the task map entry is added before a run can remove it.
     */
    public synchronized ApplicationTaskResponse execute() throws BaseException {
        // Task name key is built like the short description: "Upgrade.taskname." plus the command
        // string, with the version argument only if set.
        String taskNameCode = "Upgrade.taskname."
                + TPDArrayUpgradeRetryBuffer.getCmdString(info.getStateUser());
        String taskName;
        if (info.getTargetVersionStr() == null) {
            taskName = localText(taskNameCode);
        } else {
            taskName = localText(taskNameCode, info.getTargetVersionStr());
        }

        ApplicationTaskDefaultActions defaultActions;
        // States 'A' and 'B' get custom resume and stop actions, each with its own authorization
        // check; all other states get the defaults.
        if (info.getStateUser().charValue() == 'A'
                || info.getStateUser().charValue() == 'B') {
            // Each action's arguments are the system WWN followed by the literal "_TASK_UID_".
            defaultActions = new ApplicationTaskDefaultActions(false, true, true);
            defaultActions.setResumeAction(
                    makeCustomAction(localText(ADV_UPGRADE_RESUME),
                            "resumeadvanceupgradetask", "activity", "activityviewservice",
                            "task", null, new String[] { super.getSystemWWN(), "_TASK_UID_" }),
                    true);
            defaultActions.setStopAction(
                    makeCustomAction(localText(ADV_UPGRADE_STOP),
                            "stopadvanceupgradetask", "activity", "activityviewservice", "task",
                            null, new String[] { super.getSystemWWN(), "_TASK_UID_" }),
                    true);
            defaultActions
                    .setResumeCustomAuthCheck(buildSPAuthCheckLink("ss.advupgrade.resume"));
            defaultActions
                    .setStopCustomAuthCheck(buildSPAuthCheckLink("ss.advupgrade.stop"));
        } else {
            defaultActions = new ApplicationTaskDefaultActions();
        }

        // The task is created here, so getTaskUID() below has a value to put in the map.
        ApplicationTaskResponse resp = super.execute(taskName, TPDTaskType.USER_OPERATION, info
                .getTaskSteps(), array, defaultActions);


        if((info.getStoreServUpgradeParms().getAction().equalsIgnoreCase("upgrade")) ||
                (info.getStoreServUpgradeParms().getType().equalsIgnoreCase("post")) ||
                (info.getStoreServUpgradeParms().getType().equalsIgnoreCase("admithw"))) {
            // Copies the staging-directory timestamp into the update-view timestamp for this IP
            // address.
            String timestamp = TPDArrayUpgradeLogUtils.getTPDUpgradeStageDirTimestamp(ipAddress);
            TPDArrayUpgradeLogUtils.setUpdateViewTimestamp(ipAddress, timestamp);             
            String taskUID = getTaskUID();
            // put() replaces any entry already held for the same WWN.
            taskMap.put(systemWWN, taskUID);
            logger.debug("TaskMap: Added " + systemWWN + "; taskUID = " + taskUID + "; count = " + taskMap.size());   
        }
        // extended response carrying chain timestamp, check flag and type
        UpgradeStoreServTaskResponse ext = new UpgradeStoreServTaskResponse(resp.getApplicationTask(),
                resp.getTaskURI());
        ext.setChainTimestamp(chainTimestamp);
        ext.setCheckFlag(isCheck());
        ext.setType(info.getStoreServUpgradeParms().getType());
        return ext;
    }

 // build link to check if user has custom access for operation
    private String buildSPAuthCheckLink(String operation) throws BaseException {

        // Builds the authorization-check link for the given operation on this array.
        return HypermediaUtil.getLinkRelation("servicesupport", "spservice", "spcheckauth", "",
                reqBaseURI, array.getArrayUID(), operation);
    }

    private boolean isCheck() {
        // True only for state codes 'V' and 'K'.
        if((info.getStateUser().charValue() == 'V') || (info.getStateUser().charValue() == 'K')) {
            return true;
        } 
        return false;
    }
    
    public TPDArrayUpgradeInfo getUpgradeInfo() {
        return info;
    }
    
    private void updateRetryBufferDetails() {
        // Nothing is written for 'V'; otherwise the current task details are read by UID and
        // stored for this IP address.
        if(info.getStateUser().charValue() == 'V') {
            return;
        }
        TPDApplicationTask task = TPDApi.getInstance().getTaskManager().getObject(getTaskUID());
        TPDArrayUpgradeRetryBuffer.setTaskDetails(task.getDetails(), ipAddress);
    }
    
    /**
     * At trace level a stack trace is logged to show which path issued the update.
     */
    public void updateTask(String localizedCode, Object... msgArgs) {
        if (logger.isTraceEnabled()) {
            logger.trace("updateTask: " + localizedCode, new Exception("TRACE"));
        }
        updateApplicationTask(localText(localizedCode, msgArgs));
        updateRetryBufferDetails();
    }

    public void updateTaskMessage(String localizedCode, Object... msgArgs) {
        if (logger.isTraceEnabled()) {
            logger.trace("updateTaskMessage: " + localizedCode, new Exception("TRACE"));
        }
        updateApplicationTaskMessage(localText(localizedCode, msgArgs));
        updateRetryBufferDetails();
    }
    
    /**
     * Retrieve localized text using the supplied code and replacement params
     * 
     * @param localizedCode
     *            the code. Format: upgrade.some item
     * @param msgArgs
     *            replacement text for the placeholders in the message.
     * @return the localized message.
     */
    private String localText(String localizedCode, Object... msgArgs) {

        List<Object> localizedArgs = new ArrayList<>();
        for (Object msgArg : msgArgs) {
            if (msgArg == null) {
                localizedArgs.add(null);
            } else if (msgArg instanceof String) {
                localizedArgs.add(MsgCatalogUtils.localizeText(locale, (String) msgArg));
            } else {
                localizedArgs.add(msgArg);
            }
        }
        return MessageRegistryStore.INSTANCE.getLocalizedMessage(apiVersion, locale, localizedCode,
                localizedArgs);
    }
    
    
    public void updateTaskLogArrayOutput(String output) {
        // Output is split on the platform line separator and each trimmed line becomes its own
        // message, followed by one retry buffer update. With a "\n" separator, "a\n b\n" gives "a"
        // and "b", because split drops the trailing empty string.
        String eol = System.getProperty("line.separator");
        String[] lines = output.split(eol);
        for ( String line : lines ) {
            updateApplicationTaskMessage(line.trim());
        }
        updateRetryBufferDetails();
    }
    
    
    public void pause() {
        super.pauseApplicationTask();
    }
    
    // Receives upgrade messages and updates the task
    public class MessageHandler extends TPDArrayUpgradeMessageHandler {

        @Override
        public void updateTaskStatus(String localizedCode, String defaultTemplate, Object... msgArgs) {
            UpgradeStoreServChainExec.this.updateTask(localizedCode, msgArgs);
        }

        @Override
        public void updateTaskMessage(String localizedCode, String defaultTemplate, Object... msgArgs) {
            UpgradeStoreServChainExec.this.updateTaskMessage(localizedCode, msgArgs);
        }

        @Override
        public void updateTaskLogArrayOutput(String output) {
            // Unlike the outer method, the whole output is localized as one message, with no
            // splitting and no retry buffer update.
            UpgradeStoreServChainExec.this.updateApplicationTaskMessage(MsgCatalogUtils.localizeText(output));
        }
    }

}

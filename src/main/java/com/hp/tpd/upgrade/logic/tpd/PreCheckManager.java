package com.hp.tpd.upgrade.logic.tpd;

import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.upgrade.logic.interfaces.UpgradeArrayLogic;
import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStatusV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckStatusWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckStepWrapperV1;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * This class manages the performance of single or multiple precheck calls to
 * the StoreServ application.
 *
 */

class PreCheckManager {

    private static final Logger LOGGER = Logger.getLogger(PreCheckManager.class, true);

    /**
     * Eager singleton that always uses ProductionPreCheckHelper. Other helpers can only be
     * supplied through the package-private constructor.
     */
    private final static PreCheckManager INSTANCE = new PreCheckManager();

    /**
     Thread factory for creating new threads that are used to monitor the state of
     submitted prechecks.

     All threads that are created using this thread factory have unique names. The
     naming scheme is "PreCheckMonitor-[unique positive #]".
     */
    private class PreCheckMonitorFactory implements ThreadFactory {

        /**
         * The counter belongs to one factory, so each manager names its threads from
         * PreCheckMonitor-1 upward.
         */
        private final AtomicInteger THREAD_NUMBER = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, String.format("PreCheckMonitor-%d", THREAD_NUMBER.getAndIncrement()));
        }
    }

    /**
     * Cached pool: each monitor runs on an idle or new thread, with no upper bound on monitors
     * running at once.
     */
    private final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool(new PreCheckMonitorFactory());

    private final String PRE = "pre";
    private final String CHECK = "check";
    private final String MSG_RUNNING_PRECHECKS = "Running system readiness checks";
    private final String INVALID_PARAMETERS = "Invalid Parameters";

    /*
    Maps the PreCheck TaskUID of a submitted precheck call to a CheckStatusWrapperV1
    object which represents the progress of said precheck. Status polls read it while a
    submission adds to it, so it is a concurrent map.
    */
    private final Map<String, CheckStatusV1> TASK_UID_TO_CSTATUS = new ConcurrentHashMap<>();

    /*
    Maps the PreCheck TaskUID of a submitted precheck call to a PreCheckMonitor object
    which will monitor the progress of said precheck.
    */
    private final Map<String, PreCheckMonitor> TASK_UID_TO_PRECHECK = new HashMap<>();

    private final PreCheckHelper HELPER;

    /**
     * Private constructor.
     */
    private PreCheckManager() {
        this.HELPER = new ProductionPreCheckHelper();
    }

    /*
    Package-private constructor that takes the PreCheckHelper to use.
    */
    PreCheckManager(PreCheckHelper helper) {
        this.HELPER = helper;
    }


    /**
     * Returns a single instance of this class.
     *
     * @return the singleton instance.
     */
    static PreCheckManager getInstance() {
        return INSTANCE;
    }

    /**
     * Submits a preCheck task to the StoreServ application.
     *
     * @param reqBaseUri
     *            - Base URI
     * @param sessionToken
     *            - StoreServ session token
     * @param systemWWN - the system's WWN as String.
     * @param params - A JSON object of type JsonActionParameters<StoreServUpgradeV1>
     * @param arrayLogic - The logic method to use to call precheck.
     * @return the response of the submitted precheck task.
     */
    synchronized ApplicationTaskResponse performPreCheck(URI reqBaseUri, String sessionToken, String systemWWN,
                                                         JsonActionParameters<StoreServUpgradeV1> params, UpgradeArrayLogic arrayLogic) throws Exception{

        // The method is synchronized, so two submissions never update the maps at the same time. A
        // null argument rejects the call before params is touched or anything is submitted.
        if(reqBaseUri == null || sessionToken == null || systemWWN == null || params == null || arrayLogic == null) {
            throw new Exception(INVALID_PARAMETERS);
        }
        /*
        Put appropriate key-value pairs in the params object that is passed to StoreServ.
         */
        params.setParameters("type", PRE);
        params.setParameters("action", CHECK);

        /*
        Populate the CheckStatusWrapperV1 object with the check steps in the form of a
        List<CheckStepsV1>.  Each of these steps will have a status of BLANK and a result
        of NOT_CHECKED.
         */
        CheckStatusWrapperV1 cStatusWrapper = new CheckStatusWrapperV1();
        // Stays BLANK until the monitor thread sets it to RUNNING.
        cStatusWrapper.setStatus(CheckStatusV1.Status.BLANK);
        // Steps keep the order of "prechecklist", which is the order in which PreCheckMonitor
        // marks them RUNNING. The value must be a List of String. An empty list gives no steps,
        // and the final status then depends only on results outside the list.
        List<CheckStepsV1> cStepsList = new ArrayList<>();
        ((List<String>)params.getValue("prechecklist")).forEach(s -> {
            CheckStepWrapperV1 cStepWrapper = new CheckStepWrapperV1();
            cStepWrapper.setCheckName(s);
            cStepWrapper.setCheckStatus(CheckStepsV1.Status.BLANK);
            cStepWrapper.setCheckResult(CheckStepsV1.Result.NOT_CHECKED);
            cStepsList.add(cStepWrapper);
        });
        cStatusWrapper.setSteps(cStepsList);

        LOGGER.info(MSG_RUNNING_PRECHECKS);

        // Submit the precheck task call to StoreServ and process the call's ApplicationTaskResponse.
        ApplicationTaskResponse response =
                HELPER.submitStoreServOperation(arrayLogic, reqBaseUri, sessionToken, params, systemWWN, null);
        // The UID keys both maps and is what the monitor uses to poll the task state.
        String preCheckTaskUID = response.getApplicationTask().getUID();
        // The numeric id is what the monitor uses to fetch check logs.
        Long preCheckTaskID = response.getApplicationTask().getId();

        /*
        Update the map that links the task UID of the precheck operation to its CheckStatusWrapperV1 object.
         */
        TASK_UID_TO_CSTATUS.put(preCheckTaskUID, cStatusWrapper);

        /*
        Start up a new PreCheckMonitor.  The task of this thread is to monitor the
        progress of the submitted precheck.  It will update the CheckStatusWrapperV1
        object so that its check steps are current.  When the precheck finishes, the
        monitor will finish.
         */
        PreCheckMonitor monitor = new PreCheckMonitor(cStatusWrapper, preCheckTaskUID,
                preCheckTaskID, reqBaseUri, sessionToken, systemWWN, arrayLogic,
                HELPER.newClonedSessionData(reqBaseUri, sessionToken), HELPER);
        // The status is already in TASK_UID_TO_CSTATUS, so getCheckStatus can find it as soon as
        // this returns. The session data was cloned above on the request thread, because the
        // helper copies the calling thread's session data.
        EXECUTOR_SERVICE.submit(monitor);

        /*
        Provide a link from the task UID of the submitted precheck To its PreCheckMonitor.
         */
        TASK_UID_TO_PRECHECK.put(preCheckTaskUID, monitor);

        // Return the response of the newly submitted precheck.
        return response;
    }


    /*
    This method can be used to fetch the current status of a running or finished precheck.
     */
    CheckStatusV1 getCheckStatus(String taskUID) {

        // A null UID returns null, the same as an unknown UID. Entries are never removed here, so
        // a finished precheck stays readable.
        if (taskUID == null) {
            return null;
        }
        return TASK_UID_TO_CSTATUS.get(taskUID);
    }

    /*
    Gets a reference to the ExecutorService that is being used to run
    each PreCheckMonitor instance.
     */
    ExecutorService getExecutorService() {
        // The same pool runs every monitor this manager starts.
        return EXECUTOR_SERVICE;
    }
}

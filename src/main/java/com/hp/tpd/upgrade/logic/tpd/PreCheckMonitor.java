package com.hp.tpd.upgrade.logic.tpd;

import com.hp.tpd.share.chrp.errors.MessageRegistryStore;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.resteasy.filters.ClientSessionData;
import com.hp.tpd.share.resteasy.filters.ClientSessionDataStore;
import com.hp.tpd.upgrade.logic.interfaces.UpgradeArrayLogic;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckResultsV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStatusV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckStatusWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckStepWrapperV1;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class will monitor the state of a precheck operation as it is being
 * performed on a StoreServ. @see #run().
 */
class PreCheckMonitor implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(PreCheckMonitor.class, true);

    // The status of the precheck operation being monitored.
    private final CheckStatusWrapperV1 CSTATUS_WRAPPER;

    // The task UID associated with the precheck operation being monitored. (This is used to obtain the
    // operation's ApplicationTask)
    private final String PRECHECK_TASK_UID;

    // The task ID associated with the precheck operation being monitored. (This will be used to obtain
    // the list of CheckResultV1 results that will be used to update the steps in CSTATUS_WRAPPER.)
    private final Long PRECHECK_TASK_ID;

    // The base URI, as a URI.
    private final URI REQ_BASE_URI;

    // The token that must be provided when communicating with StoreServ.
    private final String SESSION_TOKEN;

    // This is the StoreServ's WWN as String.
    private final String SYSTEM_WWN;

    // This provides access to the getCheckLogWrappers method.
    private final UpgradeArrayLogic LOGIC;

    // This is the session data to use while monitoring the progress of the precheck.
    private final ClientSessionData CLIENT_SESSION_DATA;

    /**
     * The check type passed to every getCheckLogWrappers poll.
     */
    private final String PRE = "pre";
    private final String MISMATCH_WARNING = "Result contained a check not in the check list";

    // Performs the calls to StoreServ and the pauses between polls.
    private final PreCheckHelper HELPER;

    // Results whose test name is not in the check list passed in by the client, keyed by test name.
    private final Map<String, CheckResultsV1> EXTRA_RESULTS_MAP = new HashMap<>();


    /**
     * Constructor.
     * @param cStatusWrapper - the status object to keep up to date
     * @param preCheckTaskUID - the task UID of the precheck
     * @param preCheckTaskID - the task ID of the precheck
     * @param reqBaseURI - the base URI
     * @param sessionToken - the StoreServ session token
     * @param systemWWN - the StoreServ's WWN
     * @param logic - the logic used to fetch the check results
     * @param clientSessionData - the session data for the monitoring thread
     * @param helper - the helper to use
     */
    PreCheckMonitor(CheckStatusWrapperV1 cStatusWrapper, String preCheckTaskUID, Long preCheckTaskID, URI reqBaseURI,
                    String sessionToken, String systemWWN, UpgradeArrayLogic logic,
                    ClientSessionData clientSessionData, PreCheckHelper helper) {

        this.CSTATUS_WRAPPER = cStatusWrapper;
        this.PRECHECK_TASK_UID = preCheckTaskUID;
        this.PRECHECK_TASK_ID = preCheckTaskID;
        this.REQ_BASE_URI = reqBaseURI;
        this.SESSION_TOKEN = sessionToken;
        this.SYSTEM_WWN = systemWWN;
        this.LOGIC = logic;
        this.CLIENT_SESSION_DATA = clientSessionData;
        this.HELPER = helper;
    }

    /*
     * Polls the precheck until it is no longer running, keeping the check steps of
     * CSTATUS_WRAPPER up to date, and then sets the final status.
     */
    @Override
    public void run() {
        // Any Throwable, including an interrupted pause or a non-numeric testReturn, ends
        // monitoring with FAILURE. doFinalWork runs exactly once either way.
        try {
            //Indicates that precheck is running
            //Sets the status to Running
            CSTATUS_WRAPPER.setStatus(CheckStatusV1.Status.RUNNING);

            /*
             Must set the session data for this thread in the ClientSessionDataStore.
             */
            ClientSessionDataStore.INSTANCE.setSessionData(CLIENT_SESSION_DATA);
            List<CheckResultsV1> cResultsList;

            /*
            - Fetch the details of the precheck steps as they run.
            - Each call to getCheckLogWrappers will give us the state of each step at
            that moment in its process. We can then use this information to populate
            the CSTATUS_WRAPPER object.
             */
            boolean isPreCheckRunning = true;
            // Each pass marks the next step RUNNING, pauses, reads the task state, and then fetches
            // logs before applying results. The last pass therefore fetches the results after the
            // task ended and applies them with isPreCheckRunning false, so code-4 results are no
            // longer held back. The loop always runs at least once.
            while (isPreCheckRunning) {
                setNextStepRunning();
                HELPER.pause();
                // Find out if the precheck is still running.  If it isn't then the loop ends after
                // this pass.
                isPreCheckRunning = HELPER.isPreCheckRunning(PRECHECK_TASK_UID);

                cResultsList = HELPER.getCheckLogWrappers(this.LOGIC, this.REQ_BASE_URI, this.SESSION_TOKEN,
                        this.SYSTEM_WWN, PRE, PRECHECK_TASK_ID);

                // For each CheckResultsV1 response, find the check step in the CSTATUS_WRAPPER's list
                // that matches and update it.
                for (CheckResultsV1 result : cResultsList) {
                    // Results whose names are not in the list go to EXTRA_RESULTS_MAP. A later
                    // result with the same name replaces the earlier one.
                    updateCheckStatus(result, isPreCheckRunning);
                }
            }

            /*
             * The precheck operation has finished. Any step still marked as TEMP_FAILED or RUNNING
             * is marked as FAILED.
             */
            CSTATUS_WRAPPER.getSteps().stream()
                    .filter(s -> CheckStepsV1.Result.TEMP_FAILED.name().equals(s.getCheckResult()) || CheckStepsV1.Result.RUNNING.name().equals(s.getCheckResult()))
                    .forEach(w -> {
                        ((CheckStepWrapperV1) w).setCheckResult(CheckStepsV1.Result.FAILED);
                        ((CheckStepWrapperV1) w).setCheckStatus(CheckStepsV1.Status.FAILURE);
                    });
            // Must follow the cleanup above. getFinalStatus does not treat RUNNING as a failure,
            // so a leftover RUNNING step would otherwise count toward SUCCESS.
            CSTATUS_WRAPPER.setStatus(getFinalStatus());

        } catch (Throwable t) {
            LOGGER.warn("Error occurred during precheck", t);
            // Only the overall status changes. Each step keeps whatever result it had when the
            // error occurred.
            CSTATUS_WRAPPER.setStatus(CheckStatusV1.Status.FAILURE);

        } finally {
            HELPER.doFinalWork();
        }
    }

    /**
     * Determines the final status of the precheck process.  This must be determined
     * once this monitor has been notified that the precheck process has finished.
     *
     * The final status is determined according to the results of all of the check
     * steps:
     *
     * 1. If any check step is null or has been marked as NOT_CHECKED, FAILED or
     *    TEMP_FAILED then the final status is the one for FAILURE.
     *
     * 2. If any of the checks have been marked as WARN then the final status is the
     *    one for WARNING.
     *
     * 3. If any result not in the check list has a result other than PASSED or WARN
     *    then the final status is MISMATCH_FAILURE; otherwise any such result makes
     *    the final status MISMATCH_WARNING.
     *
     * 4. If none of the above is true then the final status is the one for SUCCESS.
     */
    private CheckStatusV1.Status getFinalStatus() {

        // Worked example: steps PASSED, WARN, PASSED plus one unlisted result of WARN give
        // MISMATCH_WARNING, because unlisted results are checked last and replace WARNING.
        CheckStatusV1.Status finalStatus = CheckStatusV1.Status.SUCCESS;

        for (CheckStepsV1 cSteps : CSTATUS_WRAPPER.getSteps()) {
            // A null step fails at once, before unlisted results are considered.
            if (cSteps == null) {
                LOGGER.info("Marking failure because a null check step in the check list was found");
                return CheckStatusV1.Status.FAILURE;
            }

            // Check to see if the check step's result indicates that it failed.
            String cResultStr = cSteps.getCheckResult();
            // The first failing step returns immediately, even if an earlier step had set WARNING.
            if (CheckStepsV1.Result.NOT_CHECKED.name().equals(cResultStr) ||
                    CheckStepsV1.Result.FAILED.name().equals(cResultStr) ||
                    CheckStepsV1.Result.TEMP_FAILED.name().equals(cResultStr)) {
                LOGGER.info(String.format("Marking failure because check step (%s) has result (%s)",
                                cSteps.getCheckName(), cResultStr));
                return CheckStatusV1.Status.FAILURE;
            }

            // Check to see if the check step's result indicates that our final status should be WARNING.
            if (CheckStepsV1.Result.WARN.name().equals(cResultStr)) {
                LOGGER.info(String.format("Check step (%s) has result (%s)", cSteps.getCheckName(), cResultStr));
                finalStatus = CheckStatusV1.Status.WARNING;
            }
        }

        // Check whether any of the results that are not in the check list have a result that
        // indicates failure.
        for (CheckResultsV1 cResults : EXTRA_RESULTS_MAP.values()) {
            // testReturn must parse as an integer. Otherwise the exception propagates to run(),
            // which sets FAILURE.
            CheckStepsV1.Result cStepResult = CheckStepsV1.Result.getResult(Integer.valueOf(cResults.getTestReturn()));
            if (!CheckStepsV1.Result.PASSED.equals(cStepResult) && !CheckStepsV1.Result.WARN.equals(cStepResult)) {
                LOGGER.error(String.format("Marking mismatch failure because check step (%s) was not in the check " +
                        "list and has result (%s)", cResults.getTestName(), cStepResult.name()));
                // Reached only when no listed step failed. This overrides any WARNING from the
                // steps.
                return CheckStatusV1.Status.MISMATCH_FAILURE;
            }
            else {
                LOGGER.warn(String.format("Check step (%s) was not in the check list and has result (%s)",
                        cResults.getTestName(), cStepResult.name()));
                // Any acceptable unlisted result replaces SUCCESS or WARNING with
                // MISMATCH_WARNING.
                finalStatus = CheckStatusV1.Status.MISMATCH_WARNING;
            }
        }

        return finalStatus;
    }

    /*
     Loops through each step in the CSTATUS_WRAPPER object until either of the following is found:
     1. A step whose checkResult value indicates that it is running; nothing is changed then.
     2. A step whose checkResult value is NOT_CHECKED; its status and result values are then
        set to indicate that it is running.
     */
    private void setNextStepRunning() {
        // At most one step is RUNNING at a time, because a RUNNING step stops the scan before any
        // later NOT_CHECKED step. Example: [PASSED, NOT_CHECKED, NOT_CHECKED] makes the second
        // step RUNNING. The third waits for a later pass.
        if (CSTATUS_WRAPPER != null && CSTATUS_WRAPPER.getSteps() != null) {
            for (CheckStepsV1 s : CSTATUS_WRAPPER.getSteps()) {
                CheckStepWrapperV1 cStepWrapper = (CheckStepWrapperV1)s;
                if (CheckStepsV1.Result.RUNNING.name().equals(cStepWrapper.getCheckResult())) {
                    return;
                }
                else if (CheckStepsV1.Result.NOT_CHECKED.name().equals(cStepWrapper.getCheckResult())) {
                    cStepWrapper.setCheckStatus(CheckStepsV1.Status.RUNNING);
                    cStepWrapper.setCheckResult(CheckStepsV1.Result.RUNNING);
                    return;
                }
            }
        }
    }

    /**
     * Searches through the check list of the CheckStatusWrapperV1 object for the check
     * step whose name is testName.  If found, the status message, result, and status fields
     * of the check step will be set according to the cResults param's testText, testReturn
     * and getStatus() fields.
     */
    private void updateCheckStatus(CheckResultsV1 cResults, boolean isPreCheckRunning) {

        // A null entry in the fetched list is skipped.
        if (cResults == null) {
            return;
        }

        // Locate the CheckStepWrapperV1 whose check name matches the test name in cResults.
        CheckStepWrapperV1 cStepWrapper = getCheckStepWrapper(cResults.getTestName());

        // A null test name also lands here, because getCheckStepWrapper returns null for it. The
        // result is then kept under a null key.
        if (cStepWrapper == null) {
            // Track the results that are not in the check list.
            EXTRA_RESULTS_MAP.put(cResults.getTestName(), cResults);
            return;
        }

        // Parses testReturn as an integer and maps it to a Result.
        CheckStepsV1.Result updatedResult = CheckStepsV1.Result.getResult(Integer.valueOf(cResults.getTestReturn()));
        // The step's stored result is a name string, so it is mapped back by name.
        CheckStepsV1.Result currentResult =CheckStepsV1.Result.getResult(cStepWrapper.getCheckResult());

        // While the precheck is still running, a result for return code 4 does not overwrite a
        // step that has already left NOT_CHECKED.
        if (isPreCheckRunning && CheckStepsV1.Result.getResult(4).equals(updatedResult) && !CheckStepsV1.Result.NOT_CHECKED.equals(currentResult)) {
            // Code 4 is held back only while the task runs and the step has already left
            // NOT_CHECKED, for example after setNextStepRunning marked it RUNNING. Once the task
            // ends, code 4 is applied like any other code.
            return;
        }

        // Update cStepWrapper's attributes according to the values in the cResults param.
        String testText = cResults.getTestText();
        cStepWrapper.setCheckResult(updatedResult);
        // Null or empty test text is replaced by the localized NO_CONTENT message, so a step never
        // gets a blank message.
        cStepWrapper.setCheckMessage((testText != null && !testText.isEmpty()) ? testText : getLocalizedNoContentMsg());
        // Status is taken from the result, so the two fields always match.
        cStepWrapper.setCheckStatus(updatedResult.getStatus());
    }

    /*
    Finds and returns the CheckStepWrapperV1 object whose check step has a name that matches
    stepName.
     */
    private CheckStepWrapperV1 getCheckStepWrapper(String stepName) {
        // With duplicate names in the check list, the first matching step receives every update.
        if (stepName != null && CSTATUS_WRAPPER != null && CSTATUS_WRAPPER.getSteps() != null) {
            for (CheckStepsV1 s : CSTATUS_WRAPPER.getSteps()) {
                if (stepName.equals(s.getCheckName())) {
                    return (CheckStepWrapperV1) s;
                }
            }
        }
        return null;
    }

    /**
     * Used by updateCheckStatus() when there are no test notes available (null or empty)
     * for the current result.
     *
     * @return a localized text indicating that there are no test notes available.
     */
    private String getLocalizedNoContentMsg() {
        String msgId = PreCheckMessageRegistry.NO_CONTENT.getRegistryCode();
        String defaultText = PreCheckMessageRegistry.NO_CONTENT.getDefaultMsg();
        // No message arguments are passed. NO_CONTENT has no placeholders.
        return MessageRegistryStore.INSTANCE.getLocalizedMessage(msgId, null, defaultText);
    }
}

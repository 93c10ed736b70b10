/*
 * Submits operations on test arrays gamma and delta and follows each one through the upgrade
 * status and the system update view. The cases are a simple upgrade chained after a pre-check, an
 * advanced upgrade that pauses after its first node and is then resumed or stopped through
 * UpdateOperationExecutor, a post check and admit-hw run, and a recover-resume on delta. Every
 * test waits for an end progress (COMPLETED, FAILED or STOPPED) before it finishes or submits
 * again on the same array.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.BASE_URI;
import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.DELTA;
import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.GAMMA;
import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.parameters;
import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.waitForProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.automation.intercomm.UpdateOperationExecutor;
import com.hp.tpd.servicesupport.intercomm.ServiceSupportCommunicator;
import com.hp.tpd.upgrade.RulesTestSupport;
import com.hp.tpd.upgrade.logic.tpd.executors.UpgradeStoreServTaskResponse;
import com.hp.tpd.upgrade.uiview.logic.tpd.UpgradeStatusV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.SystemUpdateViewV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.UpdateStepV1;

import org.junit.Test;

/**
 * The operation requests (submit, the task's resume and stop, status and view) on the test arrays
 * gamma and delta.
 */
public class OperationsTest {

    /**
     * The advanced upgrade request, reused in both halves of the pause test. "DF" is the
     * workaround code listed by ChecksTest.
     */
    private static final String ADVANCED = "{\"action\":\"upgrade\",\"type\":\"advanced\","
            + "\"pkgName\":\"OS-3.3.1.410-MU3\",\"upgradeWorkarounds\":[\"DF\"]}";

    private final String token = ArrayTestSupport.openSession();
    private final DeviceUpgradeArrayLogicV1 logic = new DeviceUpgradeArrayLogicV1();

    @Test
    public void upgradeWaitsForItsPreTaskThenMovesTheArrayToItsTarget() throws Exception {
        // A one-check pre-check is submitted first. Its UID is then passed as the wait UID of the
        // upgrade.
        String preTask = logic.submitStoreServPreCheck(BASE_URI, token, GAMMA, parameters("{\"pkgName\":"
                + "\"OS-3.3.1.410-MU3\",\"upgradetype\":\"online\",\"prechecklist\":[\"System health\"]}"))
                .getApplicationTask().getUID();

        // The cast relies on upgrade operations returning UpgradeStoreServTaskResponse, which
        // exposes the type and the check flag.
        UpgradeStoreServTaskResponse response = (UpgradeStoreServTaskResponse) logic.submitStoreServOperation(
                BASE_URI, token, parameters("{\"action\":\"upgrade\",\"type\":\"simple\",\"pkgName\":"
                        + "\"OS-3.3.1.410-MU3\",\"upgradeWorkarounds\":[\"DF\"]}"), GAMMA, preTask);
        String taskUID = response.getApplicationTask().getUID();
        assertEquals("Upgrade to OS-3.3.1.410-MU3", response.getApplicationTask().getName());
        assertEquals("simple", response.getType());
        // The check flag is false for an upgrade action and true for a check action, as the post
        // check below shows.
        assertFalse(response.isCheckFlag());
        assertNotNull(response.getChainTimestamp());

        // The pre-check ending leaves the upgrade that waits for it tracked.
        RulesTestSupport.awaitEnd(logic, GAMMA, preTask);
        Thread.sleep(200);
        UpgradeStatusV1 running = logic.getUpgradeStatus(BASE_URI, token, GAMMA);
        assertEquals(taskUID, running.getTaskUID());
        // The task link is the base URI plus the activity view path, the system WWN and the task
        // UID.
        assertEquals(BASE_URI + "activity/REST/activityviewservice/systems/" + GAMMA + "/tasks/" + taskUID,
                running.getLinks().get("getTask"));

        SystemUpdateViewV1 view = waitForProgress(logic, token, GAMMA, "COMPLETED", "FAILED");
        assertEquals("COMPLETED", view.getProgress());
        assertEquals("3.3.1.410 (MU3)", view.getCurrentVersion());
        assertEquals("3.3.1.410-MU3", view.getNewVersion());
        // Step 1, the second step, is the first node's upgrade step.
        assertEquals("Upgrade node 0", view.getUpdateSteps().get(1).getStepName());
        // The details begin with the wait for the pre-check task and end with the node upgrade
        // message.
        assertTrue(view.getDetails().startsWith("Waiting for task"));
        assertTrue(view.getDetails().endsWith("Node upgraded to OS-3.3.1.410-MU3"));
        UpgradeStatusV1 done = logic.getUpgradeStatus(BASE_URI, token, GAMMA);
        // Once the upgrade completes, the composite state names the simple type and the task UID
        // is cleared.
        assertEquals("U_SIMPLE completed", done.getCompositeState());
        assertNull(done.getTaskUID());
    }

    @Test
    public void advancedUpgradePausesAfterItsFirstNodeUntilResumedOrStopped() throws Exception {
        String taskUID = logic.submitStoreServOperation(BASE_URI, token, parameters(ADVANCED), GAMMA, null)
                .getApplicationTask().getUID();
        // Step 2 carries the pause, along with the stop and resume actions offered for it.
        UpdateStepV1 paused = waitForProgress(logic, token, GAMMA, "PAUSED").getUpdateSteps().get(2);
        assertEquals("PAUSED", paused.getState());
        assertEquals("Stop the advanced upgrade", paused.getStopAction().getName());
        // The resume action URI ends with the WWN and the task UID.
        assertTrue(paused.getResumeAction().getUri().endsWith(GAMMA + "/" + taskUID));
        assertTrue(logic.getUpgradeStatus(BASE_URI, token, GAMMA).getUpgradePaused());
        // Resume and stop are addressed by task UID, not by WWN.
        UpdateOperationExecutor.resume(taskUID);
        assertEquals("COMPLETED", waitForProgress(logic, token, GAMMA, "COMPLETED", "FAILED").getProgress());

        taskUID = logic.submitStoreServOperation(BASE_URI, token, parameters(ADVANCED), GAMMA, null)
                .getApplicationTask().getUID();
        waitForProgress(logic, token, GAMMA, "PAUSED");
        UpdateOperationExecutor.stop(taskUID);
        // Accepting COMPLETED as well lets a stop that did not take effect show as a failed
        // assertion instead of a 30 s timeout.
        assertEquals("STOPPED", waitForProgress(logic, token, GAMMA, "STOPPED", "COMPLETED").getProgress());
        assertEquals("U_ADVANCED stopped", logic.getUpgradeStatus(BASE_URI, token, GAMMA).getCompositeState());
    }

    @Test
    public void postCheckAndAdmithwRunAndAdmithwSendsTheLog() throws Exception {
        // A check action with type post; the response is expected to carry the check flag set.
        ApplicationTaskResponse post = logic.submitStoreServOperation(BASE_URI, token,
                parameters("{\"action\":\"check\",\"type\":\"post\"}"), GAMMA, null);
        assertTrue(((UpgradeStoreServTaskResponse) post).isCheckFlag());
        SystemUpdateViewV1 view = waitForProgress(logic, token, GAMMA, "COMPLETED", "FAILED");
        assertEquals("COMPLETED", view.getProgress());
        assertEquals("Checks after the update", view.getUpdateSteps().get(0).getStepName());
        // The post-check log for this task's numeric id holds a single entry on gamma.
        assertEquals(1, logic.getCheckLogWrappers(BASE_URI, token, GAMMA, "post",
                post.getApplicationTask().getId()).size());

        logic.submitStoreServOperation(BASE_URI, token, parameters("{\"action\":\"check\",\"type\":\"admithw\"}"),
                GAMMA, null);
        view = waitForProgress(logic, token, GAMMA, "COMPLETED", "FAILED");
        // The details text after its first line is compared.
        assertEquals("New hardware admitted", view.getDetails().substring(view.getDetails().indexOf('\n') + 1));
        // After admit-hw the view reports no previous version.
        assertNull(view.getPreviousVersion());
        // Admit-hw also sends the array's log to service support, which records gamma's WWN.
        assertTrue(ServiceSupportCommunicator.getSentLogs().contains(GAMMA));
    }

    @Test
    public void recoverResumeFinishesTheStoppedAdvancedUpgrade() throws Exception {
        // Recover-resume names no package. The task name shows the package being derived from
        // delta's stopped upgrade.
        ApplicationTaskResponse response = logic.submitStoreServOperation(BASE_URI, token,
                parameters("{\"action\":\"upgrade\",\"type\":\"recover_resume\"}"), DELTA, null);

        assertEquals("Recover by resuming the update to OS-3.3.1.410-MU3", response.getApplicationTask().getName());
        // PAUSED is accepted too, so a pause ends the wait early and then fails the COMPLETED
        // assertion instead of timing out.
        SystemUpdateViewV1 view = waitForProgress(logic, token, DELTA, "COMPLETED", "FAILED", "PAUSED");
        assertEquals("COMPLETED", view.getProgress());
        assertEquals("3.3.1.410 (MU3)", view.getCurrentVersion());
        // The first line of the details names the from version and the target package.
        assertEquals("Upgrading a node from 3.3.1.215 to OS-3.3.1.410-MU3", view.getDetails().split("\n")[0]);
    }
}

/*
 * Drives PreCheckMonitor on the test thread with Script, a scripted PreCheckHelper that answers
 * each poll with prepared check results and a prepared still-running flag. The
 * CheckStatusWrapperV1 built by steps() is shared: the monitor updates it, and Script records its
 * overall status and every step result at each fetch. After run() returns, the tests read the
 * final overall status and each step's result, status and message. run() also asserts that
 * doFinalWork was called exactly once.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static com.hp.tpd.upgrade.RulesTestSupport.*;
import static org.junit.Assert.*;

import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.share.resteasy.filters.ClientSessionData;
import com.hp.tpd.upgrade.logic.interfaces.UpgradeArrayLogic;
import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckResultsV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckStatusWrapperV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckStepWrapperV1;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PreCheckMonitorTest {

    private ClientSessionData session;

    @Before
    public void setUp() {
        session = session();
    }

    /**
     * Answers each poll with the next scripted results and running flag; records the status and
     * step results seen at each fetch.
     */
    private static class Script implements PreCheckHelper {
        /**
         * One list per poll, taken in order by getCheckLogWrappers. ArrayDeque.remove throws
         * NoSuchElementException when empty, so a script must queue a poll for every fetch the
         * monitor makes.
         */
        private final Deque<List<CheckResultsV1>> results = new ArrayDeque<>();
        /**
         * Flags are queued beside the results but consumed separately, one per isPreCheckRunning
         * call.
         */
        private final Deque<Boolean> running = new ArrayDeque<>();
        /**
         * Package-private so that tests and the anonymous subclass below can read the fetch
         * history.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Set by run() before the monitor starts. getCheckLogWrappers reads it, so it must not be
         * null when a fetch happens.
         */
        private CheckStatusWrapperV1 status;
        private int finalWork;

        /**
         * Adds the results and the flag at the same queue position, and returns this so that polls
         * can be chained.
         */
        Script poll(boolean stillRunning, CheckResultsV1... polled) {
            results.add(Arrays.asList(polled));
            running.add(stillRunning);
            return this;
        }

        public List<CheckResultsV1> getCheckLogWrappers(UpgradeArrayLogic logic, URI uri, String token,
                String ssid, String checktype, Long checkId) {
            // The snapshot is taken before this poll's results are returned, so it shows the state
            // left by earlier polls. For example, "RUNNING RUNNING NOT_CHECKED" means overall
            // RUNNING, step a RUNNING and step b NOT_CHECKED.
            StringBuilder s = new StringBuilder(status.getStatus());
            status.getSteps().forEach(step -> s.append(' ').append(step.getCheckResult()));
            seen.add(s.toString());
            return results.remove();
        }

        public boolean isPreCheckRunning(String taskUID) {
            // Throws once the queued flags run out.
            return running.remove();
        }

        /**
         * Does not wait, so the monitor loops as fast as the script allows.
         */
        public void pause() {
        }

        public void doFinalWork() {
            finalWork++;
        }

        public ApplicationTaskResponse submitStoreServOperation(UpgradeArrayLogic logic, URI uri, String token,
                JsonActionParameters<StoreServUpgradeV1> params, String wwn, String taskUID) {
            return null;
        }

        public ClientSessionData newClonedSessionData(URI uri, String token) {
            return null;
        }
    }

    /**
     * A check result; the monitor reads only name, return code and text.
     */
    private static CheckResultsV1 res(String name, int code, String text) {
        // A dynamic proxy, so a result needs no full implementation of the interface. Any method
        // other than the three getters throws, which fails a test if the monitor starts reading
        // more. The int code is boxed to Integer on return.
        return (CheckResultsV1) Proxy.newProxyInstance(CheckResultsV1.class.getClassLoader(),
                new Class<?>[] {CheckResultsV1.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getTestName": return name;
                    case "getTestReturn": return code;
                    case "getTestText": return text;
                    default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static CheckResultsV1 res(String name, int code) {
        // The default text, such as "b said 1", is what the message assertions expect.
        return res(name, code, name + " said " + code);
    }

    /**
     * Every step starts with status BLANK and result NOT_CHECKED, like an unstarted check.
     */
    private static CheckStatusWrapperV1 steps(String... names) {
        List<CheckStepsV1> steps = new ArrayList<>();
        for (String name : names) {
            CheckStepWrapperV1 step = new CheckStepWrapperV1();
            step.setCheckName(name);
            step.setCheckStatus(CheckStepsV1.Status.BLANK);
            step.setCheckResult(CheckStepsV1.Result.NOT_CHECKED);
            steps.add(step);
        }
        CheckStatusWrapperV1 status = new CheckStatusWrapperV1();
        status.setSteps(steps);
        return status;
    }

    /**
     * Runs the monitor on this thread and returns the final status.
     */
    private String run(CheckStatusWrapperV1 status, Script script) {
        // Must be set before the monitor runs, because the script reads it at its first fetch.
        script.status = status;
        // Calling run() directly rather than starting a thread makes the test wait until the
        // monitor finishes.
        new PreCheckMonitor(status, "task-uid", 42L, BASE, TOKEN, "wwn", null, session, script).run();
        assertEquals("doFinalWork runs once", 1, script.finalWork);
        return status.getStatus();
    }

    private static void assertStep(CheckStatusWrapperV1 status, int index, String result, String stepStatus) {
        CheckStepsV1 step = status.getSteps().get(index);
        assertEquals(step.getCheckName() + " result", result, step.getCheckResult());
        assertEquals(step.getCheckName() + " status", stepStatus, step.getCheckStatus());
    }

    private static String message(CheckStatusWrapperV1 status, int index) {
        return status.getSteps().get(index).getCheckMessage();
    }

    @Test
    public void failedOrNotCheckedStepFailsEvenAfterAWarning() {
        CheckStatusWrapperV1 failed = steps("a", "b");
        // Code 3 gives a WARN and code 1 a FAILED; a failure decides the overall status even after
        // a warning.
        assertEquals("FAILURE", run(failed, new Script().poll(false, res("a", 3), res("b", 1))));
        assertStep(failed, 0, "WARN", "WARNING");
        assertStep(failed, 1, "FAILED", "FAILURE");
        assertEquals("b said 1", message(failed, 1));

        // b never reported: the single pass marked only a RUNNING, so b stays NOT_CHECKED.
        CheckStatusWrapperV1 unchecked = steps("a", "b");
        assertEquals("FAILURE", run(unchecked, new Script().poll(false, res("a", 3))));
        assertStep(unchecked, 1, "NOT_CHECKED", "BLANK");
    }

    @Test
    public void warningStepGivesWarningAndBlankTextGetsNoContent() {
        // With every listed step at code 0, the overall status is SUCCESS.
        assertEquals("SUCCESS", run(steps("a", "b"), new Script().poll(false, res("a", 0), res("b", 0))));

        CheckStatusWrapperV1 warned = steps("a", "b");
        // An empty text is stored as the placeholder "[No Content]", and one warning with no
        // failure gives WARNING.
        assertEquals("WARNING", run(warned, new Script().poll(false, res("a", 0), res("b", 3, ""))));
        assertStep(warned, 0, "PASSED", "SUCCESS");
        assertStep(warned, 1, "WARN", "WARNING");
        assertEquals("[No Content]", message(warned, 1));
    }

    @Test
    public void unlistedResultsGiveMismatchStatusesUnlessAListedStepFailed() {
        CheckStatusWrapperV1 acceptable = steps("a", "b");
        // x and y are not listed steps. With a listed step warning and no listed failure, the
        // unlisted warning from y gives MISMATCH_WARNING.
        assertEquals("MISMATCH_WARNING",
                run(acceptable, new Script().poll(false, res("a", 3), res("b", 0), res("x", 0), res("y", 3))));
        assertStep(acceptable, 0, "WARN", "WARNING");

        // A listed step passes while the unlisted y fails, so the status becomes MISMATCH_FAILURE.
        assertEquals("MISMATCH_FAILURE",
                run(steps("a"), new Script().poll(false, res("a", 0), res("x", 3), res("y", 1))));
        // Once a listed step fails, the status is plain FAILURE, whatever the unlisted results
        // are.
        assertEquals("FAILURE", run(steps("a"), new Script().poll(false, res("a", 1), res("y", 1))));
    }

    @Test
    public void notCheckedCodeIsHeldBackWhileTheTaskRunsAndAppliedOnceItEnds() {
        CheckStatusWrapperV1 status = steps("a", "b");
        // The first poll has both steps at code 4 while the task runs. The second has only a at
        // code 4 and reports that the task ended.
        Script script = new Script().poll(true, res("a", 4), res("b", 4)).poll(false, res("a", 4));
        // The step left NOT_CHECKED at the end makes the overall status FAILURE.
        assertEquals("FAILURE", run(status, script));
        // At the second fetch a is still RUNNING: its first code 4 was not applied.
        assertEquals(Arrays.asList("RUNNING RUNNING NOT_CHECKED", "RUNNING RUNNING NOT_CHECKED"), script.seen);
        // After the task ends, a's code 4 is applied: NOT_CHECKED with status BLANK.
        assertStep(status, 0, "NOT_CHECKED", "BLANK");
        assertEquals("a said 4", message(status, 0));
        // b had not left NOT_CHECKED, so its code 4 was applied while the task ran.
        assertEquals("b said 4", message(status, 1));
    }

    @Test
    public void resultsThatArriveAsTheTaskEndsAreApplied() {
        // The task ends just after the first fetch, which saw only a's result.
        Script script = new Script() {
            @Override
            public boolean isPreCheckRunning(String taskUID) {
                // True only until the first fetch is recorded, so the flags queued by poll are
                // never read.
                return seen.isEmpty();
            }
        }.poll(true, res("a", 0)).poll(true, res("a", 0), res("b", 0));
        // SUCCESS shows that b's result, fetched after the task ended, was applied.
        assertEquals("SUCCESS", run(steps("a", "b"), script));
    }

    @Test
    public void stepsLeftRunningOrTempFailedEndAsFailed() {
        // a is marked RUNNING and never reported; without the cleanup the status would be SUCCESS.
        CheckStatusWrapperV1 running = steps("a", "b");
        assertEquals("FAILURE", run(running, new Script().poll(false, res("b", 0))));
        assertStep(running, 0, "FAILED", "FAILURE");
        assertStep(running, 1, "PASSED", "SUCCESS");

        CheckStatusWrapperV1 tempFailed = steps("a");
        // Code 2 (TEMP_FAILED) still held at the end becomes FAILED.
        assertEquals("FAILURE", run(tempFailed, new Script().poll(false, res("a", 2))));
        assertStep(tempFailed, 0, "FAILED", "FAILURE");
    }
}

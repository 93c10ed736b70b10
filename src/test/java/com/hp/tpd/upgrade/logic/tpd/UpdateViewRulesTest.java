/*
 * Checks the system update view and upgrade status that DeviceUpgradeArrayLogicV1 derives for
 * scripted arrays. assertView compares the progress with the previous and new versions, and
 * steps() flattens each update step to name=state. storedStep reads the retry buffer kept for an
 * array's IP address, which separates what the view shows from what stays stored.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static com.hp.tpd.upgrade.RulesTestSupport.*;
import static org.junit.Assert.*;

import com.hp.tpd.upgrade.web.v1.model.upgrade.SystemUpdateViewV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.UpgradeStatusWrapperV1;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeRetryBuffer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class UpdateViewRulesTest {

    private final DeviceUpgradeArrayLogicV1 logic = new DeviceUpgradeArrayLogicV1();

    @Before
    public void setUp() {
        session();
    }

    private SystemUpdateViewV1 view(String wwn) throws Exception {
        return logic.getSystemUpdateView(BASE, TOKEN, wwn);
    }

    private static void assertView(SystemUpdateViewV1 view, String progress, String previous, String next) {
        assertEquals("progress", progress, view.getProgress());
        assertEquals("previous version", previous, view.getPreviousVersion());
        assertEquals("new version", next, view.getNewVersion());
    }

    private static List<String> steps(SystemUpdateViewV1 view) {
        return view.getUpdateSteps().stream().map(s -> s.getStepName() + "=" + s.getState())
                .collect(Collectors.toList());
    }

    /**
     * The state the stored retry buffer keeps for the array's first step.
     */
    private static String storedStep(String ip) {
        return TPDArrayUpgradeRetryBuffer.getUpdateViewRetryBuffer(ip).getSteps().get(0).getState().name();
    }

    @Test
    public void withoutATaskProgressFollowsTheLastResultAndTheCommandDecidesTheVersions() throws Exception {
        // Array 600A has no running task, and its last result completed.
        SystemUpdateViewV1 done = view(H6 + "600A");
        assertView(done, "COMPLETED", "3.3.1.215", "3.3.1.410-MU3");
        assertEquals("All done", done.getDetails());
        assertEquals(Arrays.asList("System readiness checks=COMPLETED", "Upgrade node 0=COMPLETED"), steps(done));
        // A revert keeps a target without the OS- prefix as it is.
        assertView(view(EPSILON), "FAILED", "3.3.1.410", "3.3.1.215");
        // ABORTED gives no versions, PENDING and STOPPED keep only the previous version, and ETA
        // is NOT_RUNNING.
        assertView(view(H6 + "600B"), "ABORTED", null, null);
        assertView(view(H6 + "600C"), "PENDING", "3.3.1.700", null);
        assertView(view(H6 + "600D"), "STOPPED", "3.3.1.700", null);
        assertView(view(ETA), "NOT_RUNNING", null, null);
        // An unknown array gives no view at all.
        assertNull(view(UNKNOWN));
    }

    @Test
    public void stepStatesOverrideTheLastResult() throws Exception {
        // 600E and 600F differ only in their step states, and those decide the progress over the
        // last result.
        assertEquals("PAUSED", view(H6 + "600E").getProgress());
        assertEquals("FAILED", view(H6 + "600F").getProgress());

        // With no task, a RUNNING step shows as STOPPED but the stored buffer keeps it.
        SystemUpdateViewV1 running = view(H6 + "6010");
        assertEquals("STOPPED", running.getProgress());
        assertEquals(Arrays.asList("Upgrade node 0=STOPPED"), steps(running));
        // The view reports STOPPED while the stored buffer still says RUNNING, so computing the
        // view does not write the change back.
        assertEquals("RUNNING", storedStep("127.0.0.76"));

        // A STOPPING step is also stored as STOPPED.
        SystemUpdateViewV1 stopping = view(H6 + "6011");
        assertEquals("STOPPED", stopping.getProgress());
        assertEquals(Arrays.asList("Revert the update=STOPPED"), steps(stopping));
        assertEquals("STOPPED", storedStep("127.0.0.77"));
    }

    @Test
    public void upgradeStatusErrorOnlyWithoutAStateOrATask() throws Exception {
        String error = "Action can not be completed. The SP cannot communicate with the StoreServ.";
        // Both arrays get the error text. startsWith is used because more text may follow it.
        assertTrue(logic.getUpgradeStatus(BASE, TOKEN, UNKNOWN).getUpgradeStatusError().startsWith(error));
        assertTrue(logic.getUpgradeStatus(BASE, TOKEN, ETA).getUpgradeStatusError().startsWith(error));

        UpgradeStatusWrapperV1 failed = logic.getUpgradeStatus(BASE, TOKEN, EPSILON);
        // Epsilon has a failed state, so it gets no error, only the state and its from and to
        // versions.
        assertNull(failed.getUpgradeStatusError());
        assertEquals("U_REVERTMU failed", failed.getCompositeState());
        assertEquals("3.3.1.410", failed.getFromVersion());
        assertEquals("3.3.1.215", failed.getToVersion());
    }
}

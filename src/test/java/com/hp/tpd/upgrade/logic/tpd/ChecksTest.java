/*
 * Runs the check requests on test arrays alpha and beta and compares names, codes and results with
 * fixed expected values. It covers the pre and post check lists, beta's workarounds list, the
 * blank pre-check skeleton, and a submitted pre-check. For that pre-check, the status is taken by
 * task UID and the log by the task's numeric id.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.ALPHA;
import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.BASE_URI;
import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.BETA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckResultsV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStatusV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The check requests on the shipped arrays: check and workaround lists, the pre-check skeleton and a
 * pre-check run with its status and log.
 */
public class ChecksTest {

    /**
     * Alpha's pre-check names in catalog order; the post-check list is expected to hold only the
     * first two.
     */
    private static final List<String> ALPHA_CHECKS = List.of("System health", "Host paths", "Free capacity",
            "check_tasks");

    /**
     * Runs per test instance, so the session data is set on the thread that runs the test.
     */
    private final String token = ArrayTestSupport.openSession();
    private final DeviceUpgradeArrayLogicV1 logic = new DeviceUpgradeArrayLogicV1();

    /**
     * Reduces check results to their names so whole lists can be compared in order.
     */
    private static List<String> names(List<CheckResultsV1> checks) {
        return checks.stream().map(CheckResultsV1::getTestName).collect(Collectors.toList());
    }

    @Test
    public void checklistNamesTheChecksFromTheCatalog() throws Exception {
        assertEquals(ALPHA_CHECKS, names(logic.getCheckListWrappers(BASE_URI, token, ALPHA, "pre", "online",
                "OS-3.3.1.410-MU3")));
        assertEquals(List.of("System health", "Host paths"),
                names(logic.getCheckListWrappers(BASE_URI, token, ALPHA, "post", null, null)));
    }

    @Test
    public void workaroundsListsTheChecksWithAWorkaround() throws Exception {
        List<CheckResultsV1> workarounds = logic.getWorkaroundsListWrappers(BASE_URI, token, BETA, "online",
                "OS-3.3.1.215-MU1");

        // Only one check on beta has a workaround. Its code "DF" is the one the operation tests
        // pass in upgradeWorkarounds.
        assertEquals(List.of("Disk firmware"), names(workarounds));
        assertEquals("DF", workarounds.get(0).getWorkAroundCode());
    }

    @Test
    public void prechecklistIsABlankSkeleton() throws Exception {
        CheckStatusV1 skeleton = logic.getStoreServPreCheckList(BASE_URI, token, ALPHA, "online", false,
                "OS-3.3.1.410-MU3");

        // The skeleton reports status BLANK before any run, and every step reads NOT_CHECKED.
        assertEquals("BLANK", skeleton.getStatus());
        assertEquals(ALPHA_CHECKS, skeleton.getSteps().stream().map(CheckStepsV1::getCheckName)
                .collect(Collectors.toList()));
        assertTrue(skeleton.getSteps().stream().allMatch(s -> "NOT_CHECKED".equals(s.getCheckResult())));
    }

    @Test
    public void precheckRunsTheChecksAndReportsTheirStatusAndLog() throws Exception {
        // The prechecklist names all four of alpha's checks, in catalog order.
        ApplicationTaskResponse response = logic.submitStoreServPreCheck(BASE_URI, token, ALPHA,
                ArrayTestSupport.parameters("{\"pkgName\":\"OS-3.3.1.410-MU3\",\"upgradetype\":\"online\","
                        + "\"prechecklist\":[\"System health\",\"Host paths\",\"Free capacity\",\"check_tasks\"]}"));
        // The string UID is used for the status request; the numeric id is used below for the log
        // request.
        String taskUID = response.getApplicationTask().getUID();

        CheckStatusV1 status = logic.getStoreServPreCheckStatus(BASE_URI, token, ALPHA, taskUID);
        // Waits at most 300 × 100 ms while the status reads BLANK or RUNNING. The status object is
        // not fetched again inside the loop.
        for (int i = 0; i < 300 && List.of("BLANK", "RUNNING").contains(status.getStatus()); i++) {
            Thread.sleep(100);
        }

        // One WARN step among the four makes the overall status WARNING.
        assertEquals("WARNING", status.getStatus());
        assertEquals(List.of("PASSED", "WARN", "PASSED", "PASSED"), status.getSteps().stream()
                .map(CheckStepsV1::getCheckResult).collect(Collectors.toList()));
        // The fourth step, check_tasks, passes with the message "[No Content]".
        assertEquals("[No Content]", status.getSteps().get(3).getCheckMessage());
        List<CheckResultsV1> log = logic.getCheckLogWrappers(BASE_URI, token, ALPHA, "pre",
                response.getApplicationTask().getId());
        assertEquals(ALPHA_CHECKS, names(log));
        // The log's second entry, Host paths, carries return code 3, matching its WARN result
        // above.
        assertEquals(3, log.get(1).getTestReturn());
    }
}

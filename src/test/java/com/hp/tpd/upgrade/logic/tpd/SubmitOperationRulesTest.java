/*
 * Checks DeviceUpgradeArrayLogicV1.submitStoreServOperation: validation errors with their HTTP
 * status and message code, the mapping from action and type to a task name, recovery remapping,
 * and recovery refusals. submit() passes key/value pairs built by params() and returns the
 * application task. Tests on one array wait for each task to end with awaitEnd before the next
 * submit.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static com.hp.tpd.upgrade.RulesTestSupport.*;
import static org.junit.Assert.*;

import com.hp.tpd.automation.web.v1.model.applicationtask.ApplicationTaskV1;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class SubmitOperationRulesTest {

    /**
     * h6-map runs the mapped commands one after another.
     */
    private static final String MAP = H6 + "6002";

    private final DeviceUpgradeArrayLogicV1 logic = new DeviceUpgradeArrayLogicV1();

    @Before
    public void setUp() {
        session();
    }

    private ApplicationTaskV1 submit(String wwn, JsonActionParameters<StoreServUpgradeV1> params) throws Exception {
        // The last argument, the task UID, is passed as null.
        return logic.submitStoreServOperation(BASE, TOKEN, params, wwn, null).getApplicationTask();
    }

    private void assertRejected(String code, String[] args, String wwn, Object... params) throws Exception {
        // Expects HTTP 400 with the given message code and arguments.
        assertFails(400, code, args, () -> submit(wwn, params(params)));
    }

    @Test
    public void eachValidationErrorIs400WithItsCode() throws Exception {
        // An unknown array is rejected with code 0016, which names the array.
        assertRejected("Upgrade.0016", args(UNKNOWN), UNKNOWN, "action", "upgrade", "type", "simple");
        // No parameters give 0017; an action without a type gives 0018.
        assertRejected("Upgrade.0017", args(), ETA);
        assertRejected("Upgrade.0018", args(), ETA, "action", "upgrade");
        // Every workaround code is checked, not just the first.
        assertRejected("Upgrade.0051", args("ABC"), ETA, "action", "upgrade", "type", "simple",
                "upgradeWorkarounds", Arrays.asList("HC", "ABC"));
        // Workarounds with a check action give 0050, which names the action.
        assertRejected("Upgrade.0050", args("check"), ETA, "action", "check", "type", "post",
                "upgradeWorkarounds", Arrays.asList("HC"));
        // An unknown type gives 0040 for an upgrade and 0041 for a check. An unknown action gives
        // 0042.
        assertRejected("Upgrade.0040", args("sideways"), ETA, "action", "upgrade", "type", "sideways");
        assertRejected("Upgrade.0041", args("mid"), ETA, "action", "check", "type", "mid");
        assertRejected("Upgrade.0042", args("rollback"), ETA, "action", "rollback", "type", "simple");
        // A pre check with a package but no upgradetype gives 0043. With an unknown upgradetype it
        // gives 0040, like an unknown upgrade type.
        assertRejected("Upgrade.0043", args(), ETA, "action", "check", "type", "pre", "pkgName", "OS-3.3.1.410-MU3");
        assertRejected("Upgrade.0040", args("sideways"), ETA, "action", "check", "type", "pre",
                "pkgName", "OS-3.3.1.410-MU3", "upgradetype", "sideways");
    }

    /**
     * One operation at a time on the same array; the task name is built from the mapped command.
     */
    @Test
    public void actionAndTypeMapToTheirCommands() throws Exception {
        // Each row holds the action, type, package, expected task-name prefix and an optional
        // upgradetype. Mixed case such as "UPGRADE", "Patch" and "Check" must map the same way.
        String[][] cases = {
            {"upgrade", "Patch", "OS-3.3.1.700-P73", "Install patch OS-3.3.1.700-P73"},
            {"upgrade", "revertpatch", null, "Revert the last patch"},
            {"UPGRADE", "simple", "OS-3.3.1.778-MU8", "Upgrade to OS-3.3.1.778-MU8"},
            {"upgrade", "offline", "OS-3.3.1.779-MU9", "Offline upgrade to OS-3.3.1.779-MU9"},
            {"upgrade", "advanced", "OS-3.3.1.780-MU10", "Advanced upgrade to OS-3.3.1.780-MU10"},
            {"upgrade", "revertmu", null, "Revert to the previous version"},
            {"check", "admithw", null, "Admit new hardware"},
            {"Check", "post", null, "Check the system after the update"},
            // A pre check keeps the package name as its target.
            {"check", "pre", "OS-3.3.1.778-MU8", "Check system readiness for OS-3.3.1.778-MU8", "Online"},
        };
        for (String[] c : cases) {
            // A row with a null package sends pkgName with a null value.
            ApplicationTaskV1 task = submit(MAP, params("action", c[0], "type", c[1], "pkgName", c[2],
                    "upgradetype", c.length > 4 ? c[4] : null));
            // Only the prefix is compared, so the name may carry more text after it.
            assertTrue(c[1] + " gave task " + task.getName(), task.getName().startsWith(c[3]));
            // The next row submits to the same array, so this task must end first.
            awaitEnd(logic, MAP, task.getUID());
        }
        // The next part of an advanced upgrade goes on with the stopped one on h6-next.
        ApplicationTaskV1 next = submit(H6 + "6013", params("action", "upgrade", "type", "advanced_next"));
        assertEquals("Continue the advanced upgrade to OS-3.3.1.781-MU11", next.getName());
        awaitEnd(logic, H6 + "6013", next.getUID());
    }

    /**
     * The task keeps the recovery's name, with the retry buffer's target; the array runs the
     * remapped command.
     */
    @Test
    public void recoveryRemapsTheInterruptedCommand() throws Exception {
        // Each row holds the array, the recovery type, the target kept in that array's retry
        // buffer, and the composite state expected at the end.
        String[][] cases = {
            {H6 + "6003", "recover_resume", "OS-3.3.1.801-MU1", "U_RECOVER_RESUME completed"},
            {H6 + "6004", "recover_resume", "OS-3.3.1.802-MU2", "U_ADVANCED_NEXT completed"},
            {H6 + "6005", "recover_resume", "OS-3.3.1.803-MU3", "U_RESUME_OFFLINE completed"},
            {H6 + "6006", "recover_resume", "OS-3.3.1.700-P80", "U_RESUME_PATCH completed"},
            {H6 + "6007", "recover_revert", "OS-3.3.1.804-MU4", "U_RECOVER_REVERT aborted"},
            {H6 + "6008", "recover_revert", "OS-3.3.1.805-MU5", "U_RECOVER_REVERT aborted"},
            {H6 + "6009", "recover_revert", "OS-3.3.1.806-MU6", "U_RECOVER_REVERT aborted"},
        };
        String[] uids = new String[cases.length];
        for (int i = 0; i < cases.length; i++) {
            // All tasks are submitted before any is awaited, because each row uses a different
            // array.
            ApplicationTaskV1 task = submit(cases[i][0], params("action", "upgrade", "type", cases[i][1]));
            String how = cases[i][1].equals("recover_resume") ? "resuming" : "reverting";
            assertEquals("Recover by " + how + " the update to " + cases[i][2], task.getName());
            uids[i] = task.getUID();
        }
        for (int i = 0; i < cases.length; i++) {
            // The composite state shows the command the array actually ran. For example, a resume
            // on 6004 runs U_ADVANCED_NEXT, and every revert ends aborted.
            assertEquals(cases[i][0], cases[i][3], awaitEnd(logic, cases[i][0], uids[i]).getCompositeState());
        }
    }

    @Test
    public void recoveryRefusalsAre409FromTheRetryBufferAnd501ForUnsupportedCommands() throws Exception {
        // eta has nothing to recover: the retry buffer's refusal keeps its message id.
        assertFails(409, "TPDUpgrade.0002", args(),
                () -> submit(ETA, params("action", "upgrade", "type", "recover_resume")));
        // epsilon's last operation is a failed revertmu, which neither recovery supports.
        assertFails(501, "Upgrade.0047", args("U_REVERTMU"),
                () -> submit(EPSILON, params("action", "upgrade", "type", "recover_revert")));
        // The two recoveries refuse the same failed command with different codes, 0047 and 0044,
        // and both name it.
        assertFails(501, "Upgrade.0044", args("U_REVERTMU"),
                () -> submit(EPSILON, params("action", "upgrade", "type", "recover_resume")));
    }
}

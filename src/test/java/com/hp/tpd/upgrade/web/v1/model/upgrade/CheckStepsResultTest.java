/*
 * Pins the two lookups of CheckStepsV1.Result.getResult. The integer code lookup maps codes to a
 * Result and its step Status, and treats null and unmapped codes specially. The name lookup
 * accepts only exact enum names and returns null for anything else.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import static org.junit.Assert.*;

import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1.Result;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1.Status;

import org.junit.Test;

public class CheckStepsResultTest {

    private static void assertCode(Integer code, Result result, Status status) {
        assertEquals("code " + code, result, Result.getResult(code));
        // Looks the code up twice, once for the result and once for the status of that result.
        assertEquals("status of code " + code, status, Result.getResult(code).getStatus());
    }

    @Test
    public void codesMapToResultsAndStepStatuses() {
        assertCode(0, Result.PASSED, Status.SUCCESS);
        assertCode(1, Result.FAILED, Status.FAILURE);
        // Code 5, like 1, means FAILED.
        assertCode(5, Result.FAILED, Status.FAILURE);
        // TEMP_FAILED keeps the step RUNNING rather than marking it a failure.
        assertCode(2, Result.TEMP_FAILED, Status.RUNNING);
        assertCode(3, Result.WARN, Status.WARNING);
        assertCode(4, Result.NOT_CHECKED, Status.BLANK);
        // The null code marks a check still running; an unmapped code counts as a failure.
        assertCode(null, Result.RUNNING, Status.RUNNING);
        assertCode(6, Result.FAILED, Status.FAILURE);
    }

    @Test
    public void namesNeedTheExactEnumName() {
        assertEquals(Result.TEMP_FAILED, Result.getResult("TEMP_FAILED"));
        assertEquals(Result.NOT_CHECKED, Result.getResult("NOT_CHECKED"));
        // Unlike the code lookup, other names give null rather than FAILED.
        assertNull(Result.getResult("passed"));
        assertNull(Result.getResult("UNKNOWN"));
        // The cast picks the String overload, because a bare null would be ambiguous between the
        // Integer and String versions.
        assertNull(Result.getResult((String) null));
    }
}

/*
 * Checks how the check list, workarounds list and check log requests treat bad input. An unknown
 * array or an absent check type yields null. A missing upgrade type, a missing package or an
 * unknown check type fails with status 400 and a message code, with the offending value as the
 * argument.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static com.hp.tpd.upgrade.RulesTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class CheckListErrorsTest {

    private static final String PKG = "OS-3.3.1.410-MU3";

    /**
     * The logic is created per test instance. setUp sets the session data on the test's thread
     * before any call.
     */
    private final DeviceUpgradeArrayLogicV1 logic = new DeviceUpgradeArrayLogicV1();

    @Before
    public void setUp() {
        session();
    }

    @Test
    public void checkListNeedsAKnownTypeAndForPreAnUpgradeTypeThenAPackage() throws Exception {
        // An unknown array gives null rather than an error, even when every other argument is
        // valid.
        assertNull(logic.getCheckListWrappers(BASE, TOKEN, UNKNOWN, "pre", "online", PKG));
        // A null check type also gives null, before any other argument is checked.
        assertNull(logic.getCheckListWrappers(BASE, TOKEN, ETA, null, "online", PKG));
        // The upgrade type is checked before the package name.
        assertFails(400, "Upgrade.0040", args((String) null),
                () -> logic.getCheckListWrappers(BASE, TOKEN, ETA, "pre", null, null));
        // "PRE" in capitals gets past the type check to the package check, so the check type is
        // matched without regard to case.
        assertFails(400, "Upgrade.0046", args((String) null),
                () -> logic.getCheckListWrappers(BASE, TOKEN, ETA, "PRE", "online", null));
        // The unknown check type itself is returned as the single message argument.
        assertFails(400, "Upgrade.0041", args("mid"),
                () -> logic.getCheckListWrappers(BASE, TOKEN, ETA, "mid", "online", PKG));
        // A post check needs neither value.
        assertNotNull(logic.getCheckListWrappers(BASE, TOKEN, ETA, "post", null, null));
    }

    @Test
    public void workaroundsListNeedsAnUpgradeTypeThenAPackage() throws Exception {
        assertNull(logic.getWorkaroundsListWrappers(BASE, TOKEN, UNKNOWN, "online", PKG));
        // With both values missing, the upgrade type error is reported first.
        assertFails(400, "Upgrade.0040", args((String) null),
                () -> logic.getWorkaroundsListWrappers(BASE, TOKEN, ETA, null, null));
        assertFails(400, "Upgrade.0046", args((String) null),
                () -> logic.getWorkaroundsListWrappers(BASE, TOKEN, ETA, "online", null));
    }

    @Test
    public void checkLogNeedsAKnownArrayAndCheckType() throws Exception {
        // The log id is not looked at here, because the unknown array already yields null.
        assertNull(logic.getCheckLogWrappers(BASE, TOKEN, UNKNOWN, "pre", 1L));
        assertNull(logic.getCheckLogWrappers(BASE, TOKEN, ETA, null, 1L));
        // An unknown check type fails here as it does for the check list.
        assertFails(400, "Upgrade.0041", args("mid"), () -> logic.getCheckLogWrappers(BASE, TOKEN, ETA, "mid", 1L));
    }
}

/*
 * Checks the package list that DeviceUpgradeArrayLogicV1.getOSPackages builds for scripted arrays:
 * the sort order, the type filter and the effect of the asynchronous flag. The packages helper
 * flattens each returned wrapper to name=compatible, so a whole list, with its order, can be
 * compared in one assertion. Each test first sets up the shared session that BASE and TOKEN belong
 * to.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static com.hp.tpd.upgrade.RulesTestSupport.*;
import static org.junit.Assert.*;

import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.OsPackageWrapperV1;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class OsPackagesRulesTest {

    /**
     * h6-pkg: 3.3.1.700 with patch P70 installed, 3.3.1.650 before it.
     */
    private static final String PKG = H6 + "6001";
    /**
     * h6-v-done: no previous version; its last patch, U6, has no patch number.
     */
    private static final String DONE = H6 + "600A";
    /**
     * h6-norevert: answers no revert information.
     */
    private static final String NO_REVERT = H6 + "6012";

    private final DeviceUpgradeArrayLogicV1 logic = new DeviceUpgradeArrayLogicV1();

    @Before
    public void setUp() {
        // Runs before every test, because each logic call below is made with the session that
        // RulesTestSupport provides.
        session();
    }

    /**
     * Each package as name=compatible, in the order returned.
     */
    private List<String> packages(String wwn, String types, boolean async) throws Exception {
        List<OsPackageWrapperV1> list = logic.getOSPackages(BASE, TOKEN, wwn, types, async);
        return list.stream().map(p -> p.getName() + "=" + p.getCompatible()).collect(Collectors.toList());
    }

    @Test
    public void stagedPackagesSortDescendingAndRevertEntriesComeLast() throws Exception {
        assertEquals(Arrays.asList("OS-3.3.1.777-MU7=yes", "OS-3.3.1.700-P71=yes", "OS-3.3.1.700-U7=yes",
                "OS-3.3.1.650-MU5=yes", "OS-3.3.1.650-P72=no", "REVERT to 3.3.1.650=yes", "REVERT 70 patch=yes"),
                packages(PKG, "UPGRADE, patch", false));
        // DONE has no previous version, and its last patch has no number, so the only entry is the
        // unnumbered revert of the last patch.
        assertEquals(Arrays.asList("REVERT last patch=yes"), packages(DONE, "upgrade,patch", false));
    }

    @Test
    public void typeFilterAppliesToStagedAndRevertEntries() throws Exception {
        // The revert to the previous version counts as an upgrade entry.
        assertEquals(Arrays.asList("OS-3.3.1.777-MU7=yes", "OS-3.3.1.650-MU5=yes", "REVERT to 3.3.1.650=yes"),
                packages(PKG, "upgrade", false));
        // The revert of patch 70 counts as a patch entry.
        assertEquals(Arrays.asList("OS-3.3.1.700-P71=yes", "OS-3.3.1.700-U7=yes", "OS-3.3.1.650-P72=no",
                "REVERT 70 patch=yes"), packages(PKG, "patch", false));
    }

    @Test
    public void missingRevertInformationIs400UnlessAsynchronous() throws Exception {
        // Without revert information, a synchronous request fails with code Upgrade.0015 and no
        // arguments.
        assertFails(400, "Upgrade.0015", args(),
                () -> logic.getOSPackages(BASE, TOKEN, NO_REVERT, "upgrade", false));
        // The same array, asked asynchronously, lists its staged package without error.
        assertEquals(Arrays.asList("OS-3.3.1.790-MU19=yes"), packages(NO_REVERT, "upgrade", true));
        // Asynchronous callers never get revert entries.
        assertEquals(Arrays.asList("OS-3.3.1.777-MU7=yes", "OS-3.3.1.650-MU5=yes"), packages(PKG, "upgrade", true));
    }
}

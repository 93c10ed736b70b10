/*
 * Checks what OsPackageWrapperV1 derives from a package name, its patch bases and the installed OS
 * version: the update type, the compatible flag, the offered update methods and the warning text.
 * It also checks the wrapper's ordering, equality and hash. The helpers chain: pkg gives a wrapper
 * with only a name, derived adds patch bases and runs updateDerivedData against the installed
 * version, and assertDerived checks the three derived values, naming the package in each failure
 * message.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import static com.hp.tpd.upgrade.RulesTestSupport.session;
import static org.junit.Assert.*;

import com.tpd.inform.data.util.TPDCalculateUtil;

import org.junit.Before;
import org.junit.Test;

public class OsPackageWrapperRulesTest {

    /**
     * Order counts here, because assertArrayEquals compares position by position, so a wrapper
     * must list its methods as offline, online, advanced.
     */
    private static final String[] ALL = {"offline", "online", "advanced"};

    @Before
    public void setUp() {
        session();
    }

    private static OsPackageWrapperV1 pkg(String name) {
        OsPackageWrapperV1 wrapper = new OsPackageWrapperV1();
        wrapper.setName(name);
        return wrapper;
    }

    /**
     * Patch bases are set before updateDerivedData so that the derived values see them; callers
     * pass null for a package without bases.
     */
    private static OsPackageWrapperV1 derived(String name, String bases, String installed) {
        OsPackageWrapperV1 wrapper = pkg(name);
        wrapper.setPatchBases(bases);
        wrapper.updateDerivedData(TPDCalculateUtil.makeTpdVersion(installed));
        return wrapper;
    }

    /**
     * When no methods are passed, the expected array is empty, and assertArrayEquals fails on a
     * null actual array, so such a call requires an empty array; the unsupported upgrade case
     * checks for null instead.
     */
    private static void assertDerived(OsPackageWrapperV1 w, String type, String compatible, String... methods) {
        assertEquals(w.getName() + " type", type, w.getUpdateType());
        assertEquals(w.getName() + " compatible", compatible, w.getCompatible());
        assertArrayEquals(w.getName() + " methods", methods, w.getUpdateMethods());
    }

    @Test
    public void updateTypeAndMethodsFollowTheInstalledVersion() {
        // With build 215 installed, 410 is newer and gives upgrade, 120 is older and gives
        // downgrade with offline only, and 215 is equal and gives reinstall; the two revert names
        // carry no version and get their own types.
        assertDerived(derived("OS-3.3.1.410-MU3", null, "3.3.1.215"), "upgrade", "yes", ALL);
        assertDerived(derived("OS-3.3.1.120-GA", null, "3.3.1.215"), "downgrade", "yes", "offline");
        assertDerived(derived("OS-3.3.1.215-MU1", null, "3.3.1.215"), "reinstall", "yes", ALL);
        assertDerived(derived("revert-package", null, "3.3.1.215"), "revert_to_version", "yes", "offline");
        assertDerived(derived("revert-patch", null, "3.3.1.215"), "revert_patch", "yes", "online");
    }

    @Test
    public void patchIsCompatibleOnlyThroughAMatchingBaseOrAsUTypeWithoutBases() {
        // An unreadable base is skipped and the next one still matches.
        OsPackageWrapperV1 matching = derived("OS-3.3.1.215-P32", "junk,3.3.1.215", "3.3.1.215");
        assertDerived(matching, "patch", "yes", "online");
        assertNull(matching.getWarningMessage());
        assertDerived(derived("OS-3.3.1.215-U5", null, "3.3.1.120"), "patch", "yes", "online");

        OsPackageWrapperV1 other = derived("OS-3.3.1.120-P12", "3.3.1.120", "3.3.1.215");
        assertDerived(other, "na", "no");
        assertEquals("Selected OS-3.3.1.120-P12 package is incompatible with OS version:3.3.1.215 installed on "
                + "StoreServ.", other.getWarningMessage());

        OsPackageWrapperV1 suppressed = pkg("OS-3.3.1.120-P12");
        suppressed.setPatchBases("3.3.1.120");
        // Passing true keeps the verdict at no but leaves the warning unset.
        suppressed.updateDerivedData(TPDCalculateUtil.makeTpdVersion("3.3.1.215"), true);
        assertEquals("no", suppressed.getCompatible());
        assertNull(suppressed.getWarningMessage());
    }

    @Test
    public void versionsOlderThan322AreNotSupportedEvenWhenAPatchBaseMatches() {
        OsPackageWrapperV1 upgrade = derived("OS-3.2.1.292-MU4", null, "3.2.1.100");
        assertEquals("no", upgrade.getCompatible());
        assertNull(upgrade.getUpdateMethods());
        assertEquals("Update to this OS package (OS-3.2.1.292-MU4) is not supported by SP.",
                upgrade.getWarningMessage());

        OsPackageWrapperV1 patch = derived("OS-3.2.1.292-P5", "3.2.1.292", "3.2.1.292");
        assertEquals("no", patch.getCompatible());
        assertEquals("Update to this OS package (OS-3.2.1.292-P5) is not supported by SP.", patch.getWarningMessage());

        // 3.2.2 is already supported, so this is a plain upgrade with all methods.
        assertDerived(derived("OS-3.2.2.100-MU1", null, "3.2.2.50"), "upgrade", "yes", ALL);
    }

    @Test
    public void compareToOrdersByVersionThenTypeThenReleaseNumber() {
        // By name 410 would sort before 90; the version order replaces it.
        assertTrue(pkg("OS-3.3.1.410-MU3").compareTo(pkg("OS-3.3.1.90-MU9")) > 0);
        // At one version an MU sorts after a P, checked in both directions, and two P releases
        // order by their number, so 32 comes after 30.
        assertTrue(pkg("OS-3.3.1.215-MU1").compareTo(pkg("OS-3.3.1.215-P32")) > 0);
        assertTrue(pkg("OS-3.3.1.215-P32").compareTo(pkg("OS-3.3.1.215-MU1")) < 0);
        assertTrue(pkg("OS-3.3.1.215-P32").compareTo(pkg("OS-3.3.1.215-P30")) > 0);
        // Without versions the names decide.
        assertTrue(pkg("revert-package").compareTo(pkg("revert-patch")) < 0);
        assertEquals(0, pkg("revert-package").compareTo(pkg("revert-package")));
    }

    @Test
    public void equalPackagesHashAlike() {
        OsPackageWrapperV1 one = pkg("OS-3.3.1.215-P32");
        one.setPatchBases("3.3.1.215");
        OsPackageWrapperV1 other = pkg("OS-3.3.1.215-P32");
        other.setPatchBases("3.3.1.215");
        // The same name and patch bases make the wrappers equal, so their hashes must match as
        // well.
        assertEquals(one, other);
        assertEquals(one.hashCode(), other.hashCode());
    }
}

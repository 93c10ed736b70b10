/*
 * Runs the package list and single-package queries against the shipped array ALPHA. The list test
 * compares names and compatible flags position by position, then repeats the query asynchronously
 * with a patch filter. The detail test reads an upgrade's properties, the warning for an
 * incompatible patch, and a package whose properties come back empty.
 */
package com.hp.tpd.upgrade.logic.tpd;

import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.ALPHA;
import static com.hp.tpd.upgrade.logic.tpd.ArrayTestSupport.BASE_URI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hp.tpd.upgrade.RulesTestSupport;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.OsPackageWrapperV1;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The package requests on the shipped array alpha.
 */
public class PackagesTest {

    /**
     * A field initializer, so JUnit opens a new session for each test method, because it creates a
     * fresh instance per test.
     */
    private final String token = ArrayTestSupport.openSession();
    private final DeviceUpgradeArrayLogicV1 logic = new DeviceUpgradeArrayLogicV1();

    @Test
    public void packagesListsStagedPackagesNewestFirstThenRevertEntries() throws Exception {
        List<OsPackageWrapperV1> packages = logic.getOSPackages(BASE_URI, token, ALPHA, "upgrade,patch", false);

        assertEquals(List.of("OS-3.3.1.410-MU3", "OS-3.3.1.215-MU1", "OS-3.3.1.215-P32", "OS-3.3.1.215-U5",
                "OS-3.3.1.120-GA", "OS-3.3.1.120-P12", "OS-3.2.1.292-MU4", "REVERT to 3.3.1.120", "REVERT 30 patch"),
                packages.stream().map(OsPackageWrapperV1::getName).collect(Collectors.toList()));
        assertEquals(List.of("yes", "yes", "yes", "yes", "yes", "no", "no", "yes", "yes"),
                packages.stream().map(OsPackageWrapperV1::getCompatible).collect(Collectors.toList()));

        // The asynchronous patch query returns only the three staged patches. The REVERT 30 patch
        // entry from the list above is left out.
        List<OsPackageWrapperV1> cached = logic.getOSPackages(BASE_URI, token, ALPHA, "patch", true);
        assertEquals(List.of("OS-3.3.1.215-P32", "OS-3.3.1.215-U5", "OS-3.3.1.120-P12"),
                cached.stream().map(OsPackageWrapperV1::getName).collect(Collectors.toList()));
    }

    @Test
    public void packageGivesPropertiesAndWhatInstallingItMeans() throws Exception {
        // An upgrade package, read synchronously, with every property set.
        OsPackageWrapperV1 upgrade = logic.getOSPackageInfo(BASE_URI, token, ALPHA, "OS-3.3.1.410-MU3", false);

        assertEquals("3.3.1 maintenance update 3", upgrade.getDescription());
        assertEquals("5.0.5", upgrade.getMinSpVersion());
        assertEquals("yes", upgrade.getSupportsRevert());
        assertEquals("upgrade", upgrade.getPackageType());
        assertEquals("upgrade", upgrade.getUpdateType());
        // Update methods compare as an ordered array: offline, online, advanced.
        assertArrayEquals(new String[] {"offline", "online", "advanced"}, upgrade.getUpdateMethods());
        assertEquals("yes", upgrade.getCompatible());
        // A compatible package carries no warning.
        assertNull(upgrade.getWarningMessage());

        OsPackageWrapperV1 patch = logic.getOSPackageInfo(BASE_URI, token, ALPHA, "OS-3.3.1.120-P12", false);
        assertEquals("no", patch.getCompatible());
        assertEquals("Selected OS-3.3.1.120-P12 package is incompatible with OS version:3.3.1.215 installed on"
                + " StoreServ.", patch.getWarningMessage());

        // A package without properties reads the same once its empty properties are cached.
        String noProperties = RulesTestSupport.H6 + "6002";
        // The result is discarded; this call only stores the empty properties that the next call
        // reads.
        logic.getOSPackageInfo(BASE_URI, token, noProperties, "OS-3.3.1.779-MU9", false);
        assertEquals("upgrade", logic.getOSPackageInfo(BASE_URI, token, noProperties, "OS-3.3.1.779-MU9", false)
                .getPackageType());
    }
}

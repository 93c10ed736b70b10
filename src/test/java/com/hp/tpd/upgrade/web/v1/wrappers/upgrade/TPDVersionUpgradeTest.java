/*
 * Checks how TPDVersionUpgrade orders versions. The base decides first, and the build breaks a tie
 * only when both sides have one. Bases that are not version numbers compare as plain text. The
 * helper v wraps a TPDVersion builder that holds just a base and a build.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import static org.junit.Assert.*;

import com.tpd.inform.data.base.TPDVersion;

import org.junit.Test;

public class TPDVersionUpgradeTest {

    private static TPDVersionUpgrade v(String base, String build) {
        return new TPDVersionUpgrade(new TPDVersion.Builder().setBase(base).setBuild(build));
    }

    @Test
    public void basesDecideBeforeBuilds() {
        assertTrue(v("3.3.1", "100").compareTo(v("3.2.2", "900")) > 0);
        assertTrue(v("3.2.2", "900").compareTo(v("3.3.1", "100")) < 0);
        assertTrue(v("3.2.10", "100").compareTo(v("3.3.1", "100")) < 0);
    }

    @Test
    public void buildsDecideOnlyWhenBothArePresent() {
        // The result is the difference of the builds, 215 minus 120 giving 95, and not just its
        // sign.
        assertEquals(95, v("3.3.1", "215").compareTo(v("3.3.1", "120")));
        // Only the digits before the first dash count.
        assertEquals(0, v("3.3.1", "215-hotfix").compareTo(v("3.3.1", "215")));
        assertEquals(0, v("3.3.1", null).compareTo(v("3.3.1", "215")));
        assertEquals(0, v("3.3.1", "215").compareTo(v("3.3.1", null)));
        // 5000000000 minus 1 does not fit an int, and the result is held at Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, v("3.3.1", "5000000000").compareTo(v("3.3.1", "1")));
    }

    @Test
    public void nonTpdBasesCompareAsText() {
        assertTrue(v("dev-b", "9").compareTo(v("dev-a", "1")) > 0);
        assertEquals(0, v("dev-a", "9").compareTo(v("dev-a", "1")));
    }
}

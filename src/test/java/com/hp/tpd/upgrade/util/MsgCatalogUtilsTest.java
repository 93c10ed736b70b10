package com.hp.tpd.upgrade.util;

import static com.hp.tpd.upgrade.RulesTestSupport.*;
import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class MsgCatalogUtilsTest {

    private static final String KEY = "SCR_H6_NAME";

    @Test
    public void catalogKeyWrapsAnIdOnce() {
        assertEquals("SCR_HC_NAME", MsgCatalogUtils.getCatelogKeyForName("HC"));
        assertEquals("SCR_HC_NAME", MsgCatalogUtils.getCatelogKeyForName("SCR_HC_NAME"));
        // Only the full SCR_..._NAME form counts as already wrapped.
        assertEquals("SCR_SCR_HC_NAME", MsgCatalogUtils.getCatelogKeyForName("SCR_HC"));
        assertEquals("SCR_HC_NAME_NAME", MsgCatalogUtils.getCatelogKeyForName("HC_NAME"));
        assertEquals(" ", MsgCatalogUtils.getCatelogKeyForName(" "));
        assertNull(MsgCatalogUtils.getCatelogKeyForName(null));
    }

    @Test
    public void localeStringSelectsTheCatalogLanguage() {
        session();
        // The h6-pkg array ships the key in English and French.
        MsgCatalogUtils.loadCatalog(BASE, TOKEN, H6 + "6001", true);
        assertEquals("Six checks", MsgCatalogUtils.localize("en-US", KEY));
        assertEquals("Six checks", MsgCatalogUtils.localize("en-", KEY));
        assertEquals("Six controles", MsgCatalogUtils.localize("fr-FR", KEY));
        assertEquals("Six controles", MsgCatalogUtils.localize("fr", KEY));
        assertEquals("Six checks", MsgCatalogUtils.localize(KEY));
        // A session without a locale reads the default locale's catalog.
        assertEquals(MsgCatalogUtils.localize(Locale.getDefault(), KEY), MsgCatalogUtils.localize((String) null, KEY));
        // A failed load is only logged.
        MsgCatalogUtils.loadCatalog(BASE, "no-such-token", H6 + "6001", true);
    }
}

/*
 * Static helpers that turn a locale string into a Locale and pass it, along with a catalog key or
 * text, to TPDArrayUpgradeMsgCatalogUtils for loading, clearing and looking up localized strings.
 * Each lookup comes in three overloads. The no-locale form reads the locale string from the
 * session data held by ClientSessionDataStore, the string form parses it through getLocale, and
 * the Locale form forwards directly. loadCatalog instead takes the locale from the session context
 * that SessionCommunicator fetches with the request URI and session token. getCatelogKeyForName
 * builds the keys that the check wrappers pass to localize.
 */
package com.hp.tpd.upgrade.util;

import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.resteasy.filters.ClientSessionDataStore;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeMsgCatalogUtils;

import java.net.URI;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for message catalog.
 *
 */
public class MsgCatalogUtils {

    private static final Logger logger = Logger.getLogger(MsgCatalogUtils.class);

    /**
     * Any exception from fetching the session context or from loading is logged and swallowed, so
     * the caller gets no indication whether the catalog was loaded; reloadIfExist is passed
     * through unchanged.
     */
    public static void loadCatalog(URI reqBaseURI, String sessionToken, String systemWWN, boolean reloadIfExist) {
        try {
            String localeStr = SessionCommunicator.getSessionContext(reqBaseURI, sessionToken).getLocale();
            Locale locale = getLocale(localeStr);

            TPDArrayUpgradeMsgCatalogUtils.loadCatalog(locale, systemWWN, reloadIfExist);
        } catch (Exception e) {
            logger.error("Failed to load message catalog.", e);
        }
    }

    public static void clearCatalog() {
        TPDArrayUpgradeMsgCatalogUtils.clearCatalog();
    }

    /**
     * Idempotent for ids that are already wrapped: "DISK" gives "SCR_DISK_NAME", and
     * "SCR_DISK_NAME" is returned unchanged. "SCR_DISK" lacks the suffix, so it gives
     * "SCR_SCR_DISK_NAME". Null or blank ids come back as given.
     */
    public static String getCatelogKeyForName(String id) {
        if (StringUtils.isBlank(id)) {
            return id;
        } else if (id.startsWith("SCR_") && id.endsWith("_NAME")) {
            return id;
        } else {
            return "SCR_" + id + "_NAME";
        }
    }

    /**
     * Takes the locale from the session data that ClientSessionDataStore holds for the current
     * call, so this must run where that session data is set.
     */
    public static String localizeText(String text) {
        String localeStr = ClientSessionDataStore.INSTANCE.getSessionData().getLocale();
        return localizeText(localeStr, text);
    }

    public static String localizeText(String localeStr, String text) {
        Locale locale = getLocale(localeStr);
        return TPDArrayUpgradeMsgCatalogUtils.localizeText(locale, text);
    }

    public static String localizeText(Locale locale, String text) {
        return TPDArrayUpgradeMsgCatalogUtils.localizeText(locale, text);
    }

    public static String localize(String catelogKey) {
        String localeStr = ClientSessionDataStore.INSTANCE.getSessionData().getLocale();
        return localize(localeStr, catelogKey);
    }

    public static String localize(String localeStr, String catelogKey) {
        Locale locale = getLocale(localeStr);
        return TPDArrayUpgradeMsgCatalogUtils.localize(locale, catelogKey);
    }

    public static String localize(Locale locale, String catelogKey) {
        return TPDArrayUpgradeMsgCatalogUtils.localize(locale, catelogKey);
    }

    public static String localizeMessage(String text) {
        String localeStr = ClientSessionDataStore.INSTANCE.getSessionData().getLocale();
        return localizeMessage(localeStr, text);
    }

    public static String localizeMessage(String localeStr, String text) {
        Locale locale = getLocale(localeStr);
        return TPDArrayUpgradeMsgCatalogUtils.localizeMessage(locale, text);
    }

    public static String localizeMessage(Locale locale, String text) {
        return TPDArrayUpgradeMsgCatalogUtils.localizeMessage(locale, text);
    }

    /**
     * Splits at the first hyphen only: "en-US" gives language "en" and country "US", "en-" gives
     * just "en", and "zh-Hant-TW" gives country "Hant-TW". A string without a hyphen is used whole
     * as the language. Blank input reaches the last return and gives the default locale.
     */
    private static Locale getLocale(String localeString) {
        if (StringUtils.isBlank(localeString)) {

        } else if (localeString.contains("-")) {
            // Input starting with a hyphen gives an empty language: "-US" yields language "" and
            // country "US", so new Locale("", "US") is returned.
            String language = localeString.substring(0, localeString.indexOf("-"));
            String country = localeString.substring(localeString.indexOf("-") + 1);
            if (!StringUtils.isBlank(country)) {
                return new Locale(language, country);
            } else {
                return new Locale(language);
            }
        } else {
            return new Locale(localeString);
        }

        return Locale.getDefault();
    }
}

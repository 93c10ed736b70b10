/*
 * Stand-in for the array client's message catalogs: the texts the arrays ship per language, such
 * as the check names under SCR_<code>_NAME. A language no array catalog was loaded for is loaded
 * from every array the first time it is read.
 */
package com.tpd.inform.data.upgrade.core;

import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;

public class TPDArrayUpgradeMsgCatalogUtils {

    private static final Map<String, Map<String, String>> CATALOGS = new ConcurrentHashMap<>();

    public static void loadCatalog(Locale locale, String systemWWN, boolean reloadIfExist) {
        String language = locale.getLanguage();
        if (CATALOGS.containsKey(language) && !reloadIfExist) {
            return;
        }
        for (TPDStorageArray array : TPDApi.getInstance().getArrayManager().getAllArrays()) {
            if (array.getArrayUID().equalsIgnoreCase(systemWWN)) {
                load(array, language);
            }
        }
    }

    public static void clearCatalog() {
        CATALOGS.clear();
    }

    /**
     * The catalog's text for the key, or null.
     */
    public static String localize(Locale locale, String key) {
        String language = locale.getLanguage();
        if (!CATALOGS.containsKey(language)) {
            for (TPDStorageArray array : TPDApi.getInstance().getArrayManager().getAllArrays()) {
                load(array, language);
            }
        }
        return key == null ? null : CATALOGS.getOrDefault(language, Map.of()).get(key);
    }

    /**
     * A text that is a catalog key gives the catalog's text; any other text is kept.
     */
    public static String localizeText(Locale locale, String text) {
        String localized = localize(locale, text);
        return localized != null ? localized : text;
    }

    public static String localizeMessage(Locale locale, String text) {
        return localizeText(locale, text);
    }

    private static void load(TPDStorageArray array, String language) {
        Map<String, String> catalog = CATALOGS.computeIfAbsent(language, l -> new ConcurrentHashMap<>());
        JsonNode texts = array.getCatalog(language);
        for (Iterator<String> keys = texts.getFieldNames(); keys.hasNext();) {
            String key = keys.next();
            catalog.put(key, texts.get(key).getTextValue());
        }
    }
}

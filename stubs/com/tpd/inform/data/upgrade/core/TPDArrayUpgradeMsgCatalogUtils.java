/*
 * Stand-in for the array client's message catalogs: the texts the arrays ship per language, such
 * as the check names under SCR_<code>_NAME. Each array's catalog for a language is loaded the
 * first time a text in that language is read, and again when a reload is asked for.
 */
package com.tpd.inform.data.upgrade.core;

import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;

public class TPDArrayUpgradeMsgCatalogUtils {

    private static final Map<String, Map<String, String>> CATALOGS = new ConcurrentHashMap<>();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();

    public static void loadCatalog(Locale locale, String systemWWN, boolean reloadIfExist) {
        for (TPDStorageArray array : TPDApi.getInstance().getArrayManager().getAllArrays()) {
            if (array.getArrayUID().equalsIgnoreCase(systemWWN)) {
                load(array, locale.getLanguage(), reloadIfExist);
            }
        }
    }

    public static void clearCatalog() {
        CATALOGS.clear();
        LOADED.clear();
    }

    /**
     * The catalog's text for the key, or null.
     */
    public static String localize(Locale locale, String key) {
        String language = locale.getLanguage();
        for (TPDStorageArray array : TPDApi.getInstance().getArrayManager().getAllArrays()) {
            load(array, language, false);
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

    private static void load(TPDStorageArray array, String language, boolean reload) {
        if (!LOADED.add(array.getArrayUID() + "/" + language) && !reload) {
            return;
        }
        Map<String, String> catalog = CATALOGS.computeIfAbsent(language, l -> new ConcurrentHashMap<>());
        JsonNode texts = array.getCatalog(language);
        for (Iterator<String> keys = texts.getFieldNames(); keys.hasNext();) {
            String key = keys.next();
            catalog.put(key, texts.get(key).getTextValue());
        }
    }
}

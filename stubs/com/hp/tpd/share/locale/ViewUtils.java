/*
 * Stand-in for the server platform's view helpers: localized strings from the message registry.
 */
package com.hp.tpd.share.locale;

import com.hp.tpd.share.chrp.errors.MessageRegistryStore;

import java.util.Arrays;

public class ViewUtils {

    public static String localizedString(String code, String defaultText, String[] args) {
        return MessageRegistryStore.INSTANCE.getLocalizedMessage(code, Arrays.asList(args), defaultText);
    }
}

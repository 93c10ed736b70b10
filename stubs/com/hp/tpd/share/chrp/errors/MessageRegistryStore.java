/*
 * Stand-in for the server platform's message registry. It reads every message-registry.properties
 * on the class path (the module ships its own in src/main/resources) and formats a code's template
 * with its arguments; a code with no template gives the default text, else the code itself.
 */
package com.hp.tpd.share.chrp.errors;

import com.hp.tpd.share.logic.module.ApiVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public enum MessageRegistryStore {
    INSTANCE;

    public static final String REGISTRY_RESOURCE = "message-registry.properties";

    private final Properties templates = new Properties();

    MessageRegistryStore() {
        try {
            Enumeration<URL> urls = MessageRegistryStore.class.getClassLoader().getResources(REGISTRY_RESOURCE);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    templates.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the message registry", e);
        }
    }

    public String getLocalizedMessage(String code, List<String> params, String defaultText) {
        return format(code, defaultText, params);
    }

    /**
     * The registry holds English templates only, so the API version and locale select nothing.
     */
    public String getLocalizedMessage(ApiVersion apiVersion, String locale, String code, List<?> args) {
        return format(code, null, args);
    }

    private String format(String code, String defaultText, List<?> args) {
        String template = templates.getProperty(code, defaultText);
        if (template == null) {
            return code;
        }
        return new MessageFormat(template).format(args == null ? new Object[0] : args.toArray());
    }
}

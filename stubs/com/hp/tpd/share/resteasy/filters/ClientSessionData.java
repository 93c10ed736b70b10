/*
 * Stand-in for the server platform's per-request session data: token, locale and API version.
 */
package com.hp.tpd.share.resteasy.filters;

import com.hp.tpd.share.logic.module.ApiVersion;

/**
 * Holds a session token, locale and API version; clone copies all three into a new object.
 */
public class ClientSessionData implements Cloneable {

    private String sessionToken;
    private String locale;
    private ApiVersion apiVersion;

    public ClientSessionData(String sessionToken, String locale, ApiVersion apiVersion) {
        this.sessionToken = sessionToken;
        this.locale = locale;
        this.apiVersion = apiVersion;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getLocale() {
        return locale;
    }

    public ApiVersion getApiVersion() {
        return apiVersion;
    }

    @Override
    public ClientSessionData clone() {
        return new ClientSessionData(sessionToken, locale, apiVersion);
    }
}

/*
 * Stand-in for the server platform's session data store: the session data of the current thread,
 * set by the server for each request thread and task thread.
 */
package com.hp.tpd.share.resteasy.filters;

public enum ClientSessionDataStore {
    INSTANCE;

    private final ThreadLocal<ClientSessionData> sessionData = new ThreadLocal<>();

    public ClientSessionData getSessionData() {
        return sessionData.get();
    }

    public void setSessionData(ClientSessionData data) {
        sessionData.set(data);
    }
}

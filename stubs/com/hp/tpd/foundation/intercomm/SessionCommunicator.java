/*
 * Stand-in for the server platform's session service: it opens, clones and checks sessions held
 * in memory, and refuses an unknown token.
 */
package com.hp.tpd.foundation.intercomm;

import com.hp.tpd.share.BaseException;

import java.net.URI;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionCommunicator {

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final ThreadLocal<String> THREAD_SYSTEM = new ThreadLocal<>();
    private static String internalAdminToken;

    /**
     * A session: its user and locale.
     */
    public static class Session {
        private final String userName;
        private final String locale;

        Session(String userName, String locale) {
            this.userName = userName;
            this.locale = locale;
        }

        public String getUserName() {
            return userName;
        }

        public String getLocale() {
            return locale;
        }
    }

    /**
     * Opens a session for the user, as the server's login does, and returns its token.
     */
    public static String openSession(String userName, String locale) {
        String token = UUID.randomUUID().toString();
        SESSIONS.put(token, new Session(userName, locale));
        return token;
    }

    public static Session getSessionCredentials(URI reqBaseURI, String sessionToken) throws BaseException {
        Session session = sessionToken == null ? null : SESSIONS.get(sessionToken);
        if (session == null) {
            throw new BaseException("Invalid session token", 403).setExtendedErrorMessage("Session.0001",
                    String.valueOf(sessionToken));
        }
        return session;
    }

    public static Session getSessionContext(URI reqBaseURI, String sessionToken) throws BaseException {
        return getSessionCredentials(reqBaseURI, sessionToken);
    }

    /**
     * The clone has its own token, for the same user and locale.
     */
    public static String cloneSession(URI reqBaseURI, String sessionToken, int timeoutMinutes) throws BaseException {
        Session session = getSessionCredentials(reqBaseURI, sessionToken);
        return openSession(session.getUserName(), session.getLocale());
    }

    public static synchronized String getInternalLocalAdminSessiontoken() {
        if (internalAdminToken == null) {
            internalAdminToken = openSession("localadmin", "en-US");
        }
        return internalAdminToken;
    }

    /**
     * Checks the token and records on this thread which system its calls are for.
     */
    public static void setSessionCredsInThreadLocal(URI reqBaseURI, String sessionToken, String systemUID)
            throws BaseException {
        getSessionCredentials(reqBaseURI, sessionToken);
        THREAD_SYSTEM.set(systemUID);
    }
}

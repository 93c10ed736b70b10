/*
 * Stand-in for the service-support module that sends an array's log to support. Nothing is sent
 * here: each request is recorded and logged.
 */
package com.hp.tpd.servicesupport.intercomm;

import com.hp.tpd.share.logger.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.core.UriInfo;

public class ServiceSupportCommunicator {

    private static final Logger logger = Logger.getLogger(ServiceSupportCommunicator.class);
    private static final List<String> SENT_LOGS = new CopyOnWriteArrayList<>();

    public static void handleSendLog(String sessionToken, String systemWWN, UriInfo uriInfo) {
        SENT_LOGS.add(systemWWN);
        logger.info("Log of system " + systemWWN + " sent to support through " + uriInfo.getAbsolutePath());
    }

    /**
     * The WWNs whose logs were sent, in order.
     */
    public static List<String> getSentLogs() {
        return SENT_LOGS;
    }
}

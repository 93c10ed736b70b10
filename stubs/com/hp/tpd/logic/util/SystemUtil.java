/*
 * Stand-in for the server platform's system lookup: the array the session may use, by WWN.
 */
package com.hp.tpd.logic.util;

import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.share.BaseException;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;

import java.net.URI;

public class SystemUtil {

    public static TPDStorageArray getAccessibleSystem(URI reqBaseURI, String sessionToken, String systemWWN)
            throws BaseException {
        SessionCommunicator.getSessionCredentials(reqBaseURI, sessionToken);
        for (TPDStorageArray array : TPDApi.getInstance().getArrayManager().getAllArrays()) {
            if (array.getUID().equalsIgnoreCase(String.valueOf(systemWWN))) {
                return array;
            }
        }
        throw new BaseException("System not found: " + systemWWN, 404).setExtendedErrorMessage("System.0001",
                String.valueOf(systemWWN));
    }
}

package com.hp.tpd.upgrade.logic.interfaces;

import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.share.logic.module.LogicModule;
import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;
import com.hp.tpd.upgrade.uiview.logic.tpd.UpgradeStatusV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckResultsV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStatusV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.SystemUpdateViewV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.OsPackageWrapperV1;

import java.net.URI;
import java.util.List;

/**
 * Operations on a StoreServ for upgrades, OS packages and pre/post checks. Every method takes the
 * request base URI and a session token. The system is named by ssid in some methods and by
 * systemWWN in others. PreCheckMonitor polls getCheckLogWrappers with check type "pre" and the
 * numeric task id, not the task UID.
 */
public interface UpgradeArrayLogic extends LogicModule {

    /**
     * Submit a StoreServ operation like Upgrade to TPD.
     *
     * @param reqBaseUri request base URI
     * @param sessionToken session token
     * @param params parameters to pass to StoreServ operation
     * @param systemWWN This is the storage system's WWN
     * @param taskUIDToWait an optional UID of a task to wait upon
     * @return the response describing the submitted task
     * @throws BaseException .
     */
    ApplicationTaskResponse submitStoreServOperation(URI reqBaseUri, String sessionToken,
                                          JsonActionParameters<StoreServUpgradeV1> params,
                                          String systemWWN, String taskUIDToWait)
            throws BaseException;

    /**
     * Fetches list of the precheck status
     *
     * @param reqBaseUri - Base URI
     * @param sessionToken - StoreServ session token
     * @param ssid - StoreServ id
     * @param checkType - Type of the check - either 'pre' or 'post'
     * @param taskId - long task id
     *
     * @return List of the prechecks execution status
     *
     * @throws BaseException .
     */
    List<CheckResultsV1> getCheckLogWrappers(URI reqBaseUri, String sessionToken,
                                             String ssid, String checkType, Long taskId) throws BaseException;


    /**
     * Fetches list of the running prechecks
     *
     * @param reqBaseUri - Base URI
     * @param sessionToken - StoreServ session token
     * @param ssid - StoreServ id
     * @param checkType - Type of the check - either 'pre' or 'post'
     * @param checktest - checklist to be executed
     * @param taskUID - UID of the current running task
     *
     * @return List of the prechecks
     * @throws BaseException .
     */
    List<CheckResultsV1> getCheckListWrappers(URI reqBaseUri, String sessionToken,
                                       String ssid, String checkType, String checktest,String taskUID)
            throws BaseException;

    /**
     * Fetches list of the workarounds
     *
     * @param reqBaseUri - Base URI
     * @param sessionToken - StoreServ session token
     * @param ssid - StoreServ id
     * @param checkType - Type of the check - either 'pre' or 'post'
     * @param taskUID - UID of the current running task
     *
     * @return List of the workarounds
     * @throws BaseException .
     */
    List<CheckResultsV1> getWorkaroundsListWrappers(URI reqBaseUri, String sessionToken,
                                                    String ssid, String checkType, String taskUID)
            throws BaseException;

    /**
     * Fetches list of available OS Packages
     *
     * @param reqBaseUri
     *            - Base URI
     * @param sessionToken
     *            - StoreServ session token
     * @param ssid
     *            - StoreServ id
     * @param osPackageURL
     *            - StoreServ URL with packages list
     * @param includeDetails -
     *            Boolean flag to show package details
     * @return List of OS Packages.
     */
    List<OsPackageWrapperV1> getOSPackages(URI reqBaseUri, String sessionToken,
                                           String ssid, String osPackageURL, boolean includeDetails) throws BaseException;


    /**
     * Fetches OS Package information
     *
     * @param reqBaseURI
     *            - Base URI
     * @param sessionToken
     *            - StoreServ session token
     * @param systemWWN
     *            - StoreServ id
     * @param fullFileURL
     *             -full URL to OS Package
     * @param includeDetails -
     *            Boolean flag to show package details
     * @return OS Packages information
     */
    OsPackageWrapperV1 getOSPackageInfo(URI reqBaseURI, String sessionToken,
                                        String systemWWN, String fullFileURL, boolean includeDetails) throws BaseException;


    /**
     * Unlike submitStoreServOperation, the system WWN comes before params here, so keep that order
     * when switching between the two calls.
     */
    ApplicationTaskResponse submitStoreServPreCheck(URI reqBaseUri, String sessionToken, String systemWWN,
                                      JsonActionParameters<StoreServUpgradeV1> params)
            throws BaseException;


    /**
     * The check list is passed as a JSON string here. PreCheckManager instead reads it as a
     * List<String> under "prechecklist".
     */
    CheckStatusV1 getStoreServPreCheckList(URI reqBaseURI, String sessionToken, String systemWWN, String jsonStoreServCheckTest, boolean flag, String taskUIDToWait)
            throws BaseException;


    /**
     * Status is looked up by task UID. getCheckLogWrappers is keyed by the numeric task id
     * instead, and PreCheckManager reads both values from the same ApplicationTaskResponse.
     */
    CheckStatusV1 getStoreServPreCheckStatus(URI reqBaseUri, String sessionToken, String systemWWN, String taskUID)
            throws BaseException;


    /**
     * Takes no task UID or id, only the system WWN and session.
     */
    UpgradeStatusV1 getUpgradeStatus(URI reqBaseUri, String sessionToken, String systemWWN) throws BaseException;

    /**
     * Like getUpgradeStatus, the view is selected only by system WWN and session token.
     */
    SystemUpdateViewV1
    getSystemUpdateView(URI reqBaseUri,
                        String sessionToken,
                        String systemWWN) throws BaseException;

}

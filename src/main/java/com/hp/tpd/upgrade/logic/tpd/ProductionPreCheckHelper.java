package com.hp.tpd.upgrade.logic.tpd;

import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.converters.JsonActionParameters;
import com.hp.tpd.share.resteasy.filters.ClientSessionData;
import com.hp.tpd.share.resteasy.filters.ClientSessionDataStore;
import com.hp.tpd.upgrade.logic.interfaces.UpgradeArrayLogic;
import com.hp.tpd.upgrade.uiview.logic.tpd.StoreServUpgradeV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckResultsV1;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.task.TPDApplicationTask;
import com.tpd.inform.data.task.TPDTaskState;

import java.net.URI;
import java.util.List;

/**
 * Production implementation of the PreCheckHelper interface.
 *
 * @see com.hp.tpd.upgrade.logic.tpd.PreCheckHelper
 */
class ProductionPreCheckHelper implements PreCheckHelper {

    /**
     * Pass-through implementation to the UpgradeArrayLogic method.
     */
    @Override
    public ApplicationTaskResponse submitStoreServOperation(UpgradeArrayLogic arrayLogic, URI reqBaseUri,
                                                            String sessionToken, JsonActionParameters<StoreServUpgradeV1> params, String systemWWN,
                                                            String taskUID) throws BaseException {
        // Adds nothing to the UpgradeArrayLogic call.
        return arrayLogic.submitStoreServOperation(reqBaseUri, sessionToken, params, systemWWN, taskUID);
    }

    @Override
    public ClientSessionData newClonedSessionData(URI reqBaseURI, String sessionToken) throws BaseException {
        // Copies the calling thread's session data, so this must run on the request thread, not on
        // a monitor thread.
        ClientSessionData newSessionData = ClientSessionDataStore.INSTANCE.getSessionData().clone();
        // The clone keeps the original's other fields. Its token is replaced by a new one obtained
        // from the session communicator.
        String newSessionToken = SessionCommunicator.cloneSession(reqBaseURI, sessionToken, 60);
        newSessionData.setSessionToken(newSessionToken);
        return newSessionData;
    }

    /**
     * Pass-through implementation to the UpgradeArrayLogic method.
     */
    @Override
    public List<CheckResultsV1> getCheckLogWrappers(UpgradeArrayLogic arrayLogic, URI reqBaseURI,
                                                    String sessionToken, String ssid, String checktype, Long checkId) throws BaseException {

        return arrayLogic.getCheckLogWrappers(reqBaseURI, sessionToken, ssid, checktype, checkId);
    }

    /**
     * Queries the API to obtain the TPDApplicationTask object corresponding to preCheckTaskUID
     * and then tells us whether that task is still running.
     *
     * @param preCheckTaskUID the task UID of the running precheck.
     *
     * @return true iff the preCheckTaskUID is still running; false if preCheckTaskUID is null.
     *
     * @throws Exception when a TPDApplicationTask object with the UID preCheckTaskUID cannot be
     *     found.
     */
    @Override
    public boolean isPreCheckRunning(String preCheckTaskUID) throws Exception {

        // A null UID reports "not running", so the monitor loop ends after one pass.
        if (preCheckTaskUID == null) {
            return false;
        }

        // Obtain the ApplicationTask representing the precheck that we are monitoring.  Once this is done
        // we will know its state and, importantly, whether it is still running.
        final TPDBaseObject apiObject = TPDApi.getInstance().getTaskManager().getObject(preCheckTaskUID);

        // A missing object, or one that is not an application task, throws
        // PreCheckTaskUIDNotFound. The monitor then ends with FAILURE.
        if (apiObject == null || !(apiObject instanceof TPDApplicationTask)) {
            throw new PreCheckLocalizedException.PreCheckTaskUIDNotFound(preCheckTaskUID);
        }

        // The TPDApplicationTask object obtained above will tell us its state.
        final TPDTaskState state = ((TPDApplicationTask) apiObject).getState();

        // Determine if the task is finished or not by looking at the list of states that mean it is finished.
        // If the task isn't finished then it will still be running.
        switch (state) {
            // These states mean the task has finished. Every other state counts as still running
            // and keeps the monitor polling.
            case SUSPENDED:
            case INTERRUPTED:
            case KILLED:
            case EXCEPTION:
            case COMPLETED:
            case TERMINATED:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void pause() throws InterruptedException {
        // Sets the poll interval to 500 ms, so each monitor pass takes at least half a second.
        Thread.sleep(500L);
    }

    /**
     * Nothing to release.
     */
    @Override
    public void doFinalWork() {
        // no-op
    }
}

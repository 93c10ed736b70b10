/*
 * Exposes the operation data recorded for one check, chosen by checkId, as CheckResultsV1 views.
 * Each fetch sets thread-local session credentials from the token, base URI and array UID, then
 * reads wrap.getOperationData(checkId). getApiObject returns the first entry whose UID matches the
 * key, and newWrapper casts entries to TPDCmdUpgradeCheckResults before wrapping them.
 */
package com.hp.tpd.upgrade.uiview.logic.tpd;

import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.foundation.util.GetApiObjects;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckResultsV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.CheckResultsWrapperV1;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.exception.TPDException;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;
import com.tpd.inform.util.TPDStringUtil;

import java.net.URI;
import java.util.List;

public class GetCheckLogApiObjects<A extends TPDBaseObject> extends GetApiObjects<CheckResultsV1, A> {

    private String sessionToken = null;
    private String timestamp = null;
    private TPDArrayUpgradeWrap wrap = null;
    private Long checkId = null;
    /**
     * checkId is the only selector for the data read, and the same value is reused by both fetch
     * methods.
     */
    public GetCheckLogApiObjects(String token, TPDArrayUpgradeWrap wrap, Long checkId) {
        super("xxx");
        sessionToken = token;
        this.wrap = wrap;
        this.checkId = checkId;
    }
    
    public GetCheckLogApiObjects(String token) {
        super("xxx");
        sessionToken = token;        
    }
  

    @Override
    protected Iterable<A> getApiObjects(TPDStorageArray array, URI baseUri, String sessionId) throws BaseException {
        // Credentials must be set on this thread before the wrap is queried, because they are
        // stored thread-locally.
        SessionCommunicator.setSessionCredsInThreadLocal(baseUri, sessionToken, array.getArrayUID());      
        return (List<A>) wrap.getOperationData(this.checkId);
    }

    @Override
    protected A getApiObject(TPDStorageArray array, String createdTimestamp, URI baseUri) throws BaseException {
        SessionCommunicator.setSessionCredsInThreadLocal(baseUri, sessionToken, array.getArrayUID());
        A result = null;
        List<A> objs = (List<A>) wrap.getOperationData(this.checkId);
     
        // First match wins; if no entry's UID matches createdTimestamp, null is returned.
        for (A obj : objs) {
            if (TPDStringUtil.nonNullEquals(obj.getUID(), createdTimestamp)) {
                result = obj;
                break;
            }            
        }
        return result;
    }
    
    @Override
    protected CheckResultsV1 newWrapper(TPDBaseObject apiObject, TPDStorageArray array, URI baseUri) throws BaseException, TPDException {
        // Every entry must be a TPDCmdUpgradeCheckResults or the cast throws ClassCastException.
        CheckResultsV1 wrapper = new CheckResultsWrapperV1((TPDCmdUpgradeCheckResults)apiObject);              
        return wrapper;
    }
    
    

}

/*
 * Reads the workaround entries that the wrap returns for the stored upgrade info and exposes them
 * as CheckResultsV1 views. Each fetch puts the session token, base URI and array UID into
 * thread-local session credentials, then calls wrap.getCheckWorkaroundList(info). getApiObject
 * searches that list by UID, and newWrapper wraps each entry as a CheckResultsWrapperV1 after
 * casting it to TPDCmdUpgradeCheckResults.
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
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.tpd.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.tpd.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;
import com.tpd.inform.util.TPDStringUtil;

import java.net.URI;
import java.util.List;

public class GetWorkaroundsListApiObjects<A extends TPDBaseObject> extends GetApiObjects<CheckResultsV1, A> {

    private String sessionToken = null;
    private String timestamp = null;
    private TPDArrayUpgradeWrap wrap = null;
    private TPDArrayUpgradeInfo info = null;
    /**
     * The token feeds the thread-local credentials before each fetch, and info is the argument of
     * every workaround-list call.
     */
    public GetWorkaroundsListApiObjects(String token, TPDArrayUpgradeInfo info,TPDArrayUpgradeWrap wrap) {
        super("xxx");
        sessionToken = token;
        this.wrap = wrap;
        this.info = info;
    }
    
    public GetWorkaroundsListApiObjects(String token) {
        super("xxx");
        sessionToken = token;        
    }
  

    @Override
    protected Iterable<A> getApiObjects(TPDStorageArray array, URI baseUri, String sessionId) throws BaseException {
        // Thread-local credentials only reach wrap calls made afterwards on this same thread, so
        // this must precede the query.
        SessionCommunicator.setSessionCredsInThreadLocal(baseUri, sessionToken, array.getArrayUID());
        try {
            // TPDException is converted to BaseException to match the overridden signature; the
            // cast leaves element types unchecked.
            return (List<A>) wrap.getCheckWorkaroundList(info);
        } catch (TPDException e) {
            throw new BaseException(e);
        }
    }

    @Override
    protected A getApiObject(TPDStorageArray array, String createdTimestamp, URI baseUri) throws BaseException {
        SessionCommunicator.setSessionCredsInThreadLocal(baseUri, sessionToken, array.getArrayUID());
        A result = null;
        List<A> objs = null;
        try {
             objs =(List<A>) wrap.getCheckWorkaroundList(info);
        } catch (TPDException e) {
            throw new BaseException(e);
        }
        // Returns the first entry whose UID matches createdTimestamp, so duplicates after it are
        // never seen; result stays null when nothing matches.
        for (A obj : objs) {
            if (TPDStringUtil.nonNullEquals(obj.getUID(), createdTimestamp)) {
                result = obj;
                break;
            }            
        }
        return result;
    }
    
    @Override
    protected CheckResultsV1 newWrapper(A apiObject, TPDStorageArray array, URI baseUri) throws BaseException, TPDException {
        // An entry that is not a TPDCmdUpgradeCheckResults makes this cast throw
        // ClassCastException.
        CheckResultsV1 wrapper = new CheckResultsWrapperV1((TPDCmdUpgradeCheckResults)apiObject);
        return wrapper;
    }
    
    

}

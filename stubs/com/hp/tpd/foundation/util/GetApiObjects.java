/*
 * Stand-in for the server platform's fetcher base: it finds the array, fetches its objects through
 * the subclass and wraps each one.
 */
package com.hp.tpd.foundation.util;

import com.hp.tpd.logic.util.SystemUtil;
import com.hp.tpd.share.BaseException;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.exception.TPDException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class GetApiObjects<W, A extends TPDBaseObject> {

    private final String objectType;

    protected GetApiObjects(String objectType) {
        this.objectType = objectType;
    }

    /**
     * The wrappers of every object the subclass fetches; an empty list where there is none.
     */
    public List<W> getWrappers(URI reqBaseURI, String sessionToken, String systemWWN) throws BaseException {
        TPDStorageArray array = SystemUtil.getAccessibleSystem(reqBaseURI, sessionToken, systemWWN);
        List<W> wrappers = new ArrayList<>();
        Iterable<A> apiObjects = getApiObjects(array, reqBaseURI, sessionToken);
        if (apiObjects != null) {
            for (A apiObject : apiObjects) {
                try {
                    wrappers.add(newWrapper(apiObject, array, reqBaseURI));
                } catch (TPDException e) {
                    throw new BaseException("Failed to read " + objectType, e);
                }
            }
        }
        return wrappers;
    }

    protected abstract Iterable<A> getApiObjects(TPDStorageArray array, URI baseUri, String sessionId)
            throws BaseException;

    protected abstract A getApiObject(TPDStorageArray array, String createdTimestamp, URI baseUri)
            throws BaseException;

    protected abstract W newWrapper(A apiObject, TPDStorageArray array, URI baseUri)
            throws BaseException, TPDException;
}

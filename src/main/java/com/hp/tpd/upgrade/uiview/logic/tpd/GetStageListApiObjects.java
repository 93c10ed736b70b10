/*
 * Lists the packages staged for upgrade on an array and exposes them as StageListV1 views. Both
 * fetch methods set thread-local session credentials, then read a command header from the CLI
 * connector, taking either the cached staged-package result or a fresh query depending on
 * isCached. The header's data list is the set of raw objects; a null header gives a null iterable
 * from getApiObjects and null from getApiObject. newWrapper casts each entry to
 * TPDCmdListStagedPackages.
 */
package com.hp.tpd.upgrade.uiview.logic.tpd;

import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.foundation.util.GetApiObjects;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.upgrade.web.v1.model.upgrade.StageListV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.StageListWrapperV1;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.exception.TPDException;
import com.tpd.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.tpd.inform.data.upgrade.tpd.TPDCmdListStagedPackages;
import com.tpd.inform.util.TPDStringUtil;

import java.net.URI;
import java.util.List;

public class GetStageListApiObjects<A extends TPDBaseObject> extends GetApiObjects<StageListV1, A> {
  
	private String sessionToken = null;
	private String timestamp = null;
	private TPDCliConnectorUpgrades conn = null;
	/**
	 * Defaults to true, so the two-argument constructor reads the connector's cached result.
	 */
	private boolean isCached = true;
	
	public GetStageListApiObjects(String token, TPDCliConnectorUpgrades conn) {
		super("xxx");
		sessionToken = token;
		this.conn = conn;
	}
	
	/**
	 * Delegates first so the token and connector are set, then overrides the default cache choice.
	 */
	public GetStageListApiObjects(String token, TPDCliConnectorUpgrades conn, boolean isCached) {
		this(token,conn);
		this.isCached = isCached;
	}
  

	@Override
	protected Iterable<A> getApiObjects(TPDStorageArray array, URI baseUri, String sessionId) throws BaseException {
		SessionCommunicator.setSessionCredsInThreadLocal(baseUri, sessionToken, array.getArrayUID());
		TPDArrayUpgradeCmdHdr hdr = null;
    try {
      // The same isCached branch appears in both fetch methods, so the two always read from the
      // same source.
      if (isCached) {
        hdr =  conn.getCachedUpgradeStagedPackages();
      } else {
        hdr =  conn.getUpgradeStagedPackages2();
      }
      
      // A null header yields a null iterable rather than an empty one.
      return hdr != null ? (List<A>) hdr.getDataList() : null;
    } catch (TPDException ex) {
      throw new BaseException(ex);
    }
	}

	@Override
	protected A getApiObject(TPDStorageArray array, String createdTimestamp, URI baseUri) throws BaseException {
		SessionCommunicator.setSessionCredsInThreadLocal(baseUri, sessionToken, array.getArrayUID());
		
		List<A> objs = null;
		try {
      TPDArrayUpgradeCmdHdr hdr = null;
      if (isCached) {
        hdr =  conn.getCachedUpgradeStagedPackages();
      } else {
        hdr =  conn.getUpgradeStagedPackages2();
      }
      
      objs =  hdr != null ? (List<A>) hdr.getDataList() : null;
    } catch (TPDException ex) {
      throw new BaseException(ex);
    }
		
		// Guards the loop below, which would otherwise throw on a null header's missing list.
		if (objs == null) {
			return null;
		}
		// Returns the first entry whose UID matches; null when none does.
		for (A obj : objs) {
			if (TPDStringUtil.nonNullEquals(obj.getUID(), createdTimestamp)) {
                return obj;
            }            
        }
		return null;
	}
	
	@Override
	protected StageListV1 newWrapper(TPDBaseObject apiObject, TPDStorageArray array, URI baseUri) throws BaseException,
			TPDException {
		// Throws ClassCastException if an entry is not a TPDCmdListStagedPackages.
		StageListV1 wrapper = new StageListWrapperV1((TPDCmdListStagedPackages) apiObject);
		return wrapper;
	}

  /**
   * Lets callers tell whether the listing came from the cached or the fresh connector query.
   */
  public boolean isCached() {
    return isCached;
  }
	  
}

/*
 * Reads the properties of one staged package, named by stagepkg, and exposes them as
 * StagePropertyV1 views. Both fetch methods set thread-local session credentials, then query the
 * CLI connector through its async or its plain property call depending on isAsync, passing the
 * same package name either way. The returned header's data list supplies the raw objects; a null
 * header makes getApiObjects return null and getApiObject return null. getApiObject picks the
 * first entry whose UID matches the key, and newWrapper casts entries to TPDCmdPkgProperties.
 */
package com.hp.tpd.upgrade.uiview.logic.tpd;

import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.foundation.util.GetApiObjects;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.upgrade.web.v1.model.upgrade.StagePropertyV1;
import com.hp.tpd.upgrade.web.v1.wrappers.upgrade.StagePropertyWrapperV1;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.exception.TPDException;
import com.tpd.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.tpd.inform.data.upgrade.tpd.TPDCmdPkgProperties;
import com.tpd.inform.util.TPDStringUtil;

import java.net.URI;
import java.util.List;

public class GetStagePropertyApiObjects<A extends TPDBaseObject> extends GetApiObjects<StagePropertyV1, A> {
  
	private String sessionToken = null;
	private TPDCliConnectorUpgrades conn = null;
	private String stagepkg = null;
  /**
   * Defaults to the async query; the four-argument constructor sets this flag.
   */
  private boolean isAsync = true;
	
	/**
	 * stagepkg is passed unchanged to every property query, and isAsync keeps its default here.
	 */
	public GetStagePropertyApiObjects(String token, TPDCliConnectorUpgrades conn, String stagepkg) {
		super("xxx");
		sessionToken = token;
		this.conn = conn;
		this.stagepkg = stagepkg;
	}
	
  /**
   * Runs the three-argument constructor first, then replaces the default query mode.
   */
  public GetStagePropertyApiObjects(String token, TPDCliConnectorUpgrades conn, String stagepkg, boolean isAsync) {
    this(token, conn, stagepkg);
    this.isAsync = isAsync;
  }
  

	@Override
	protected Iterable<A> getApiObjects(TPDStorageArray array, URI baseUri, String sessionId) throws BaseException {
		SessionCommunicator.setSessionCredsInThreadLocal(baseUri, sessionToken, array.getArrayUID());
		
		try {
      TPDArrayUpgradeCmdHdr hdr = null;
      // Both branches query the same stagepkg; only the connector method differs.
      if (isAsync) {
        hdr =  conn.getAsyncUpgradePkgProperties(stagepkg);
      } else {
        hdr =  conn.getUpgradePkgProperties(stagepkg);
      }
      
      // A null header produces a null iterable, not an empty list.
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
      if (isAsync) {
        hdr =  conn.getAsyncUpgradePkgProperties(stagepkg);
      } else {
        hdr =  conn.getUpgradePkgProperties(stagepkg);
      }
      
      objs =  hdr != null ? (List<A>) hdr.getDataList() : null;
    } catch (TPDException ex) {
      throw new BaseException(ex);
    }
		
		// Stops before the loop when the header was null, returning null rather than iterating a
		// missing list.
		if (objs == null) {
			return null;
		}
		// With entries UIDs "p1", "p2" and key "p2", the second entry is returned; no match gives
		// null.
		for (A obj : objs) {
			if (TPDStringUtil.nonNullEquals(obj.getUID(), createdTimestamp)) {
                return obj;
            }            
        }
		return null;
	}
	
	@Override
	protected StagePropertyV1 newWrapper(A apiObject, TPDStorageArray array, URI baseUri) throws BaseException,
			TPDException {
		// The cast throws ClassCastException unless the entry is a TPDCmdPkgProperties.
		StagePropertyV1 wrapper = new StagePropertyWrapperV1((TPDCmdPkgProperties) apiObject);
		return wrapper;
	}

  /**
   * Reports the async flag.
   */
  public boolean isCached() {
    return isAsync;
  }

	  
}

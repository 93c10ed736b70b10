/*
 * Wraps the standard application-task response with upgrade details that execute() sets after
 * construction: the chain timestamp, whether the run is a check, and the upgrade type.
 */
package com.hp.tpd.upgrade.logic.tpd.executors;

import com.hp.tpd.automation.intercomm.ApplicationTaskResponse;
import com.hp.tpd.automation.web.v1.model.applicationtask.ApplicationTaskV1;

public class UpgradeStoreServTaskResponse extends ApplicationTaskResponse {
    
    /**
     * Null until setChainTimestamp is called.
     */
    private Long chainTimestamp = null;
    private ApplicationTaskResponse resp = null;
    /**
     * Stays false unless setCheckFlag is called.
     */
    private boolean checkFlag = false;
    private String type = null;

    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }


    public boolean isCheckFlag() {
        return checkFlag;
    }


    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }


    public UpgradeStoreServTaskResponse(ApplicationTaskV1 applicationTask, String taskURI) {
        super(applicationTask, taskURI);
    }


    public Long getChainTimestamp() {
        return chainTimestamp;
    }


    public void setChainTimestamp(Long chainTimestamp) {
        this.chainTimestamp = chainTimestamp;
    }  
    

}

/*
 * Stand-in for the array client's command header: the status of a command and the objects it
 * returned.
 */
package com.tpd.inform.data.upgrade.core;

import com.tpd.inform.data.base.TPDBaseObject;

import java.util.Collections;
import java.util.List;

public class TPDArrayUpgradeCmdHdr {

    /**
     * How the array took a command.
     */
    public enum Status {
        SSMC_CMD_COMPLETED, SSMC_CMD_STARTED, SSMC_CMD_PKG_NOT_STAGED
    }

    private final Status status;
    private final List<? extends TPDBaseObject> dataList;

    public TPDArrayUpgradeCmdHdr(Status status, List<? extends TPDBaseObject> dataList) {
        this.status = status;
        this.dataList = dataList != null ? dataList : Collections.emptyList();
    }

    public Status getStatus() {
        return status;
    }

    public List<? extends TPDBaseObject> getDataList() {
        return dataList;
    }

    /**
     * The first object returned, or null.
     */
    public TPDBaseObject getDataElement() {
        return dataList.isEmpty() ? null : dataList.get(0);
    }
}

/*
 * Stand-in for the array client's checkpoint: one operation of the chain, the array version it
 * started from and how it ended.
 */
package com.tpd.inform.data.upgrade.io;

import com.tpd.inform.data.base.TPDVersion;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeUtils;

public class TPDArrayUpgradeCheckpoint {

    /**
     * How a checkpoint ended.
     */
    public enum FinalRC {
        SUCCESS, CONTINUE, FAIL, INTERRUPT, ADVANCED_UPGRADE_ABORT_OK
    }

    private final TPDArrayUpgradeUtils.OpFileType fileType;
    private final TPDVersion tpdversion;
    private FinalRC finalRC;

    public TPDArrayUpgradeCheckpoint(TPDArrayUpgradeUtils.OpFileType fileType, TPDVersion tpdversion) {
        this.fileType = fileType;
        this.tpdversion = tpdversion;
    }

    public TPDArrayUpgradeUtils.OpFileType getFileType() {
        return fileType;
    }

    public TPDVersion getTpdversion() {
        return tpdversion;
    }

    public FinalRC getFinalRC() {
        return finalRC;
    }

    public void setFinalRC(FinalRC finalRC) {
        this.finalRC = finalRC;
    }
}

/*
 * Builds the view of a system update for one storage array. The current version is read live from
 * the wrapped array. The new and previous versions, progress, steps and details sit in fields that
 * callers fill through setters, and they stay null until set.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.web.wrappers.base.DeviceGetWrapper;
import com.hp.tpd.share.web.wrappers.base.VersionGetWrapper;
import com.hp.tpd.upgrade.web.v1.model.upgrade.SystemUpdateViewV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.UpdateStepV1;
import com.tpd.inform.data.array.TPDStorageArray;

import java.util.List;

/**
 * Wrapper implementation of {@link SystemUpdateViewV1}.
 */
public class SystemUpdateViewWrapperV1 extends DeviceGetWrapper implements SystemUpdateViewV1 {

    /**
     * Model for progress of a system update task
     */
    public static enum Progress {
        /**
         * These constant names are the text that getProgress reports, so renaming one changes the
         * values clients see.
         */
        PENDING, RUNNING, PAUSED, COMPLETED, FAILED, STOPPED, ABORTED, NOT_RUNNING
    }

    private String newVersion = null;

    private String previousVersion = null;

    private Progress progress = null;

    private List<UpdateStepV1> updateSteps = null;

    private String details = null;

    public SystemUpdateViewWrapperV1(final TPDStorageArray array) {
        super(array);
    }

    @Override
    public String getCurrentVersion() {
        // Reads the version from the wrapped TPDStorageArray on every call and formats it through
        // VersionGetWrapper, so it reflects the array rather than a stored field.
        return new VersionGetWrapper(((TPDStorageArray) super.getApiObject()).getVersion()).getFull();
    }

    public void setNewVersion(final String newVersion) {
        this.newVersion = newVersion;
    }

    @Override
    public String getNewVersion() {
        return newVersion;
    }

    @Override
    public String getPreviousVersion() {
        return previousVersion;
    }

    public void setPreviousVersion(final String previousVersion) {
        this.previousVersion = previousVersion;
    }

    @Override
    public String getProgress() {
        // Returns null while no progress has been set; otherwise it returns the constant's name,
        // for example RUNNING.
        return (progress != null ? progress.toString() : null);
    }

    public void setProgress(final Progress progress) {
        this.progress = progress;
    }

    public void setUpdateSteps(final List<UpdateStepV1> updateSteps) {
        this.updateSteps = updateSteps;
    }

    @Override
    public List<UpdateStepV1> getUpdateSteps() {
        return updateSteps;
    }

    public void setDetails(final String details) {
        this.details = details;
    }

    @Override
    public String getDetails() {
        return details;
    }

}

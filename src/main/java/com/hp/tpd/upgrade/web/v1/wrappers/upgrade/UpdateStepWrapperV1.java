/*
 * Adapts one array upgrade step, plus the application task running it, to the REST step view. The
 * step name is a message-catalog lookup keyed by step id and resolved with the session's API
 * version and locale. Stop and resume actions appear only while the step is paused. Equality and
 * hashing use the step id and state, while ordering uses the localized name and then the state.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.chrp.errors.MessageRegistryStore;
import com.hp.tpd.share.dates.LocalizedCalendar;
import com.hp.tpd.share.logic.module.ApiVersion;
import com.hp.tpd.share.resteasy.filters.ClientSessionDataStore;
import com.hp.tpd.share.web.wrappers.base.BaseGetWrapper;
import com.hp.tpd.upgrade.web.v1.model.upgrade.UpdateStepV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.UpdateTaskActionV1;
import com.tpd.inform.data.task.TPDApplicationTask;
import com.tpd.inform.data.upgrade.io.TPDArrayUpgradeStep;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;

public class UpdateStepWrapperV1 extends BaseGetWrapper<UpdateStepV1> implements UpdateStepV1 {

    private TPDArrayUpgradeStep step;

    private TPDApplicationTask task;

    public UpdateStepWrapperV1(final TPDArrayUpgradeStep step, final TPDApplicationTask task) {
        this.step = step;
        this.task = task;
    }

    @Override
    public String getStepName() {
        // The key is built from the step id, so step id 3 looks up Upgrade.step.3.
        return localText("Upgrade.step." + step.getId());
    }

    @Override
    public String getState() {
        return step.getState() != null ? step.getState().toString() : null;
    }

    @Override
    public LocalizedCalendar getLastUpdated() {
        // A timestamp of 0 is treated as never updated and reported as null rather than as the
        // epoch.
        if (step.getLastUpdated() == 0) {
            return null;
        }
        return new LocalizedCalendar(new Date(step.getLastUpdated()));
    }

    @Override
    public UpdateTaskActionV1 getStopAction() {
        // A null task, a missing action or any state other than PAUSED yields null, so clients see
        // stop only on a paused step.
        if (task != null && task.getStopAction() != null
                && step.getState() == TPDArrayUpgradeStep.State.PAUSED) {
            return new UpdateTaskActionWrapperV1(task.getStopAction());
        }
        return null;
    }

    @Override
    public UpdateTaskActionV1 getResumeAction() {
        if (task != null && task.getResumeAction() != null
                && step.getState() == TPDArrayUpgradeStep.State.PAUSED) {
            return new UpdateTaskActionWrapperV1(task.getResumeAction());
        }
        return null;
    }

    private String localText(final String localizedCode, final Object... msgArgs) {
        // Takes the API version and locale from the current client session data, so the step name
        // follows the requesting client's locale.
        final ApiVersion apiVersion = ClientSessionDataStore.INSTANCE.getSessionData().getApiVersion();
        final String locale = ClientSessionDataStore.INSTANCE.getSessionData().getLocale();
        return MessageRegistryStore.INSTANCE.getLocalizedMessage(apiVersion, locale, localizedCode,
                Arrays.asList(msgArgs));
    }

    @Override
    public int hashCode() {
        // Hashes only the id and state, the fields equals compares, so wrappers holding different
        // task objects can still be equal.
        return Objects.hash(step.getId(), step.getState());
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o.getClass() != getClass()) {
            return false;
        }
        final UpdateStepWrapperV1 that = (UpdateStepWrapperV1) o;

        return new EqualsBuilder()
                .append(step.getId(), that.step.getId())
                .append(step.getState(), that.step.getState())
                .isEquals();
    }

    /**
     * Ordered by step name, then state, the name standing for the step id that equals uses.
     */
    @Override
    public int compareTo(final UpdateStepV1 o) {
        return new CompareToBuilder().append(getStepName(), o.getStepName()).append(getState(), o.getState())
                .toComparison();
    }
}

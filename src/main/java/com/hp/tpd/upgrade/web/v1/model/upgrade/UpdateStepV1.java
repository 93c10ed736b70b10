/*
 * JSON view of one update step: its name, its state, a last-updated time as a LocalizedCalendar,
 * and stop and resume actions described by UpdateTaskActionV1.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import com.hp.tpd.share.dates.LocalizedCalendar;
import com.hp.tpd.share.web.model.base.BaseGet;

import org.codehaus.jackson.annotate.JsonProperty;

public interface UpdateStepV1 extends BaseGet {
    @JsonProperty("stepName")
    String getStepName();

    @JsonProperty("lastUpdated")
    LocalizedCalendar getLastUpdated();

    @JsonProperty("state")
    String getState();

    @JsonProperty("stopAction")
    UpdateTaskActionV1 getStopAction();

    @JsonProperty("resumeAction")
    UpdateTaskActionV1 getResumeAction();
}

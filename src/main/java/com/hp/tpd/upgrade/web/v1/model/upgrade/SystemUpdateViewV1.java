/*
 * Read-only JSON view of a system update: current, new and previous versions, a progress string,
 * free-text details, and a list of UpdateStepV1 entries.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import com.hp.tpd.share.web.model.base.BaseGet;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public interface SystemUpdateViewV1 extends BaseGet {

    @JsonProperty("currentVersion")
    String getCurrentVersion();

    @JsonProperty("newVersion")
    String getNewVersion();

    @JsonProperty("previousVersion")
    String getPreviousVersion();

    @JsonProperty("progress")
    String getProgress();

    @JsonProperty("updateSteps")
    List<UpdateStepV1> getUpdateSteps();

    @JsonProperty("details")
    String getDetails();
}

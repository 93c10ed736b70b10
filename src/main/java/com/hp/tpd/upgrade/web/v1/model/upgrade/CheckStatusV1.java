/*
 * JSON view of an overall check status plus its CheckStepsV1 steps, with the key names kept as
 * constants.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public interface CheckStatusV1 {
    String STATUS = "status";
    String STEPS = "steps";

    @JsonProperty(STATUS)
    String getStatus();

    @JsonProperty(STEPS)
    List<CheckStepsV1> getSteps();

    /**
     * Unlike CheckStepsV1.Status, this adds the MISMATCH_WARNING and MISMATCH_FAILURE values.
     */
    enum Status {
        BLANK, RUNNING, SUCCESS, WARNING, MISMATCH_WARNING, FAILURE, MISMATCH_FAILURE
    }

}

/*
 * Read-only JSON view of one upgrade check's result on top of DeviceGet. Several getter names
 * differ from their JSON keys: getTestName is written as checkName, getPercentComplete as
 * checkStatus, getTestText as checkMessage, and getTestStart and getTestEnd as startTime and
 * endTime.
 */
package com.hp.tpd.upgrade.web.v1.model.upgrade;

import com.hp.tpd.share.web.model.base.DeviceGet;

import org.codehaus.jackson.annotate.JsonProperty;

public interface CheckResultsV1 extends DeviceGet {

    @JsonProperty("timeFrame")
    String getTimeFrame();

    @JsonProperty("checkName")
    String getTestName();

    @JsonProperty("startTime")
    String getTestStart();

    @JsonProperty("endTime")
    String getTestEnd();

    @JsonProperty("testReturn")
    int getTestReturn();

    @JsonProperty("workAroundCode")
    String getWorkAroundCode();

    @JsonProperty("workAroundness")
    int getWorkAroundness();

    @JsonProperty("checkStatus")
    String getPercentComplete();

    @JsonProperty("retryWaitSecs")
    int getRetryWaitSecs();

    @JsonProperty("totalWaitSecs")
    int getTotalWaitSecs();

    @JsonProperty("checkMessage")
    String getTestText();
}

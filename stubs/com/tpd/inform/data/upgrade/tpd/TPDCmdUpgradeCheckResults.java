/*
 * Stand-in for the array client's check result: one check of the array, with its workaround, the
 * code it returned and its text.
 */
package com.tpd.inform.data.upgrade.tpd;

import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.upgrade.core.TPDArrayUpgradeTimeFrame;

import org.codehaus.jackson.JsonNode;

public class TPDCmdUpgradeCheckResults extends TPDBaseObject {

    /**
     * The code of a check that has not run.
     */
    public static final int NOT_RUN = 4;

    private final JsonNode check;
    private final TPDArrayUpgradeTimeFrame timeFrame;
    private final int testReturn;
    private final String testStart;
    private final String testEnd;

    /**
     * A check as the array describes it before it runs.
     */
    public TPDCmdUpgradeCheckResults(JsonNode check, TPDArrayUpgradeTimeFrame timeFrame) {
        this(check, timeFrame, NOT_RUN, null, null);
    }

    public TPDCmdUpgradeCheckResults(JsonNode check, TPDArrayUpgradeTimeFrame timeFrame, int testReturn,
            String testStart, String testEnd) {
        this.check = check;
        this.timeFrame = timeFrame;
        this.testReturn = testReturn;
        this.testStart = testStart;
        this.testEnd = testEnd;
    }

    @Override
    public String getUID() {
        return getTestName();
    }

    public TPDArrayUpgradeTimeFrame getTimeFrame() {
        return timeFrame;
    }

    public String getTestName() {
        return check.path("name").getTextValue();
    }

    public String getWorkAroundCode() {
        return check.path("workaroundCode").getTextValue();
    }

    public int getWorkAroundness() {
        return check.path("workaroundness").getIntValue();
    }

    public String getTestStart() {
        return testStart;
    }

    public String getTestEnd() {
        return testEnd;
    }

    public int getTestReturn() {
        return testReturn;
    }

    public String getPercentComplete() {
        return testEnd != null ? "100" : "0";
    }

    public int getRetryWaitSecs() {
        return 0;
    }

    public int getTotalWaitSecs() {
        return 0;
    }

    /**
     * The check's text once it has run; none before.
     */
    public String getTestText() {
        return testEnd != null ? check.path("text").getTextValue() : null;
    }
}

/*
 * Mutable holder implementing CheckStepsV1, filled through setters that store Status and Result
 * values as their enum names. equals, hashCode and compareTo all use the same five fields and
 * leave checkResult out. As a result, two steps that differ only in result are equal and compare
 * as 0. The message is stored raw and localized with the session locale on each read through
 * getCheckMessage.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.web.wrappers.base.BaseGetWrapper;
import com.hp.tpd.upgrade.util.MsgCatalogUtils;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1;

import java.util.Objects;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;

public class CheckStepWrapperV1 extends BaseGetWrapper<CheckStepWrapperV1> implements CheckStepsV1 {

    private String checkName;
    private String startTime;
    private String endTime;
    private String checkMessage;
    private String checkStatus;
    private String checkResult;

    @Override
    public String getCheckName() {
        return checkName;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    @Override
    public String getCheckMessage() { return MsgCatalogUtils.localizeText(checkMessage); }

    @Override
    public String getCheckStatus() {
        return checkStatus;
    }

    @Override
    public String getCheckResult() { return checkResult; }

    @Override
    public int hashCode() {
        // Uses the raw checkMessage field rather than the localized getter, so hashing and
        // equality do not depend on the session locale.
        return Objects.hash(checkName, startTime, endTime, checkMessage, checkStatus);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null) {
            return false;
        }
        if (o.getClass() != this.getClass()) {
            return false;
        }
        final CheckStepWrapperV1 that = (CheckStepWrapperV1) o;
        return new EqualsBuilder()
                .append(checkName, that.checkName)
                .append(startTime, that.startTime)
                .append(endTime, that.endTime)
                .append(checkMessage, that.checkMessage)
                .append(checkStatus, that.checkStatus)
                .isEquals();
    }

    /**
     * Ordered by the fields equals compares, in the same order.
     */
    @Override
    public int compareTo(CheckStepWrapperV1 o) {
        // Stops at the first field that differs: names "A" and "B" decide the order whatever the
        // times. CompareToBuilder places a null field before a non-null one.
        return new CompareToBuilder()
                .append(checkName, o.checkName)
                .append(startTime, o.startTime)
                .append(endTime, o.endTime)
                .append(checkMessage, o.checkMessage)
                .append(checkStatus, o.checkStatus)
                .toComparison();
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    /**
     * A null argument throws NullPointerException from name().
     */
    public void setCheckStatus(Status checkStatus) {
        this.checkStatus = checkStatus.name();
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    /**
     * Stores the constant's name, such as "TEMP_FAILED", which Result.getResult(String) maps back;
     * a null argument throws NullPointerException.
     */
    public void setCheckResult(Result checkResult) {
        this.checkResult = checkResult.name();
    }
}

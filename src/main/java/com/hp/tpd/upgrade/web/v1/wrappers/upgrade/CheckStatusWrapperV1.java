/*
 * Mutable holder implementing CheckStatusV1, filled through setters and compared by value. The
 * status is stored as the enum constant's name, so the getter returns the string written to JSON.
 * Steps are stored as the list reference passed in. Equality and hashing both use these two
 * fields, so list element equality decides whether two statuses match.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.share.web.wrappers.base.BaseGetWrapper;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStatusV1;
import com.hp.tpd.upgrade.web.v1.model.upgrade.CheckStepsV1;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class CheckStatusWrapperV1 extends BaseGetWrapper<CheckStatusWrapperV1> implements CheckStatusV1 {

    private String status;
    private List<CheckStepsV1> steps;

    @Override
    public String getStatus() {
        return status;
    }

    /**
     * Accepts only the enum, so only Status names can be stored; a null argument throws
     * NullPointerException from name().
     */
    public void setStatus(Status status) {
        this.status = status.name();
    }

    @Override
    public List<CheckStepsV1> getSteps() {
        return steps;
    }

    public void setSteps(List<CheckStepsV1> steps) { this.steps = steps; }

    @Override
    public int hashCode() {
        return Objects.hash(status, steps);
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
        final CheckStatusWrapperV1 that = (CheckStatusWrapperV1) o;
        return new EqualsBuilder()
                .append(status, that.status)
                .append(steps, that.steps)
                .isEquals();
    }

    /**
     * Orders by hash code alone, so two unequal objects whose hashes collide compare as 0.
     */
    @Override
    public int compareTo(CheckStatusWrapperV1 o) {
        return Integer.compare(hashCode(), o.hashCode());
    }

}

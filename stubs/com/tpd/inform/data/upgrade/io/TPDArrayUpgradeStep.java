/*
 * Stand-in for the array client's update step: one step of an operation and its state.
 */
package com.tpd.inform.data.upgrade.io;

public class TPDArrayUpgradeStep {

    /**
     * The states of a step.
     */
    public enum State {
        NOT_STARTED, RUNNING, PAUSED, STOPPING, STOPPED, FAILED, COMPLETED
    }

    private final String id;
    private State state;
    private long lastUpdated;

    public TPDArrayUpgradeStep(String id, State state, long lastUpdated) {
        this.id = id;
        this.state = state;
        this.lastUpdated = lastUpdated;
    }

    public String getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        this.lastUpdated = System.currentTimeMillis();
    }

    public long getLastUpdated() {
        return lastUpdated;
    }
}

/*
 * Stand-in for the array client's application task: what the task service records of one task,
 * its state, messages and actions.
 */
package com.tpd.inform.data.task;

import com.tpd.inform.data.base.TPDBaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records one task's identity, step count, state, messages, log and actions; changeable single
 * fields are volatile so other threads see new values, while the log list is read and appended
 * only under the object's lock, read back as newline-joined text.
 */
public class TPDApplicationTask extends TPDBaseObject {

    private final long id;
    private final String uid;
    private final String name;
    private final String systemWWN;
    private final int totalSteps;
    private volatile TPDTaskState state = TPDTaskState.PENDING;
    private volatile String shortMessage;
    private volatile String statusMessage;
    private final List<String> details = new ArrayList<>();
    private volatile TPDApplicationTaskAction stopAction;
    private volatile TPDApplicationTaskAction resumeAction;
    private volatile List<TPDApplicationTaskAction> customActions = new ArrayList<>();
    private volatile boolean sticky;

    public TPDApplicationTask(long id, String uid, String name, String systemWWN, int totalSteps) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.systemWWN = systemWWN;
        this.totalSteps = totalSteps;
    }

    @Override
    public String getUID() {
        return uid;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSystemWWN() {
        return systemWWN;
    }

    public TPDTaskState getState() {
        return state;
    }

    public void setState(TPDTaskState state) {
        this.state = state;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * The task's log, one message a line.
     */
    public synchronized String getDetails() {
        return String.join("\n", details);
    }

    public synchronized void addDetail(String message) {
        details.add(message);
    }

    public TPDApplicationTaskAction getStopAction() {
        return stopAction;
    }

    public void setStopAction(TPDApplicationTaskAction stopAction) {
        this.stopAction = stopAction;
    }

    public TPDApplicationTaskAction getResumeAction() {
        return resumeAction;
    }

    public void setResumeAction(TPDApplicationTaskAction resumeAction) {
        this.resumeAction = resumeAction;
    }

    public void setCustomActions(List<TPDApplicationTaskAction> customActions) {
        this.customActions = new ArrayList<>(customActions);
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }
}

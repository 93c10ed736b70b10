/*
 * Stand-in for the server platform's default task actions: whether a task may be cancelled,
 * resumed and stopped, and the resume and stop actions it offers.
 */
package com.hp.tpd.automation.intercomm;

import com.tpd.inform.data.task.TPDApplicationTaskAction;

public class ApplicationTaskDefaultActions {

    private final boolean cancelable;
    private final boolean resumable;
    private final boolean stoppable;
    private TPDApplicationTaskAction resumeAction;
    private TPDApplicationTaskAction stopAction;
    private String resumeCustomAuthCheck;
    private String stopCustomAuthCheck;

    public ApplicationTaskDefaultActions() {
        this(false, false, false);
    }

    public ApplicationTaskDefaultActions(boolean cancelable, boolean resumable, boolean stoppable) {
        this.cancelable = cancelable;
        this.resumable = resumable;
        this.stoppable = stoppable;
    }

    public void setResumeAction(TPDApplicationTaskAction action, boolean enabled) {
        resumeAction = enabled && resumable ? action : null;
    }

    public void setStopAction(TPDApplicationTaskAction action, boolean enabled) {
        stopAction = enabled && stoppable ? action : null;
    }

    public void setResumeCustomAuthCheck(String link) {
        resumeCustomAuthCheck = link;
    }

    public void setStopCustomAuthCheck(String link) {
        stopCustomAuthCheck = link;
    }

    TPDApplicationTaskAction getResumeAction() {
        return resumeAction;
    }

    TPDApplicationTaskAction getStopAction() {
        return stopAction;
    }
}

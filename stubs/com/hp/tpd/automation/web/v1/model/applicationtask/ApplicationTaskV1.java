/*
 * Stand-in for the server platform's REST model of an application task, as it stood when read.
 */
package com.hp.tpd.automation.web.v1.model.applicationtask;

import com.tpd.inform.data.task.TPDApplicationTask;

public class ApplicationTaskV1 {

    private final String uid;
    private final Long id;
    private final String name;
    private final String taskState;

    public ApplicationTaskV1(TPDApplicationTask task) {
        this.uid = task.getUID();
        this.id = task.getID();
        this.name = task.getName();
        this.taskState = task.getState().name();
    }

    public String getUID() {
        return uid;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTaskState() {
        return taskState;
    }
}

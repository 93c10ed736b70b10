/*
 * Stand-in for the server platform's answer to a task submission: the task and its URI.
 */
package com.hp.tpd.automation.intercomm;

import com.hp.tpd.automation.web.v1.model.applicationtask.ApplicationTaskV1;

public class ApplicationTaskResponse {

    private final ApplicationTaskV1 applicationTask;
    private final String taskURI;

    public ApplicationTaskResponse(ApplicationTaskV1 applicationTask, String taskURI) {
        this.applicationTask = applicationTask;
        this.taskURI = taskURI;
    }

    public ApplicationTaskV1 getApplicationTask() {
        return applicationTask;
    }

    public String getTaskURI() {
        return taskURI;
    }
}

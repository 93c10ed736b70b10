/*
 * Stand-in for the array client's task manager: the application tasks the task service
 * registered, and the task the current thread runs.
 */
package com.tpd.inform.api;

import com.tpd.inform.data.base.TPDBaseObject;
import com.tpd.inform.data.task.TPDApplicationTask;
import com.tpd.inform.data.task.TPDTaskState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TPDTaskManager {

    private final Map<String, TPDApplicationTask> tasks = new ConcurrentHashMap<>();
    private final ThreadLocal<TPDApplicationTask> currentTask = new ThreadLocal<>();

    public void register(TPDApplicationTask task) {
        tasks.put(task.getUID(), task);
    }

    @SuppressWarnings("unchecked")
    public <T extends TPDBaseObject> T getObject(String uid) {
        return uid == null ? null : (T) tasks.get(uid);
    }

    /**
     * Whether a task for the system is waiting, running or paused.
     */
    public boolean hasLiveTask(String systemWWN) {
        for (TPDApplicationTask task : tasks.values()) {
            TPDTaskState state = task.getState();
            if (task.getSystemWWN().equals(systemWWN) && (state == TPDTaskState.PENDING
                    || state == TPDTaskState.EXECUTING || state == TPDTaskState.SUSPENDED)) {
                return true;
            }
        }
        return false;
    }

    public void setCurrentTask(TPDApplicationTask task) {
        currentTask.set(task);
    }

    public TPDApplicationTask getCurrentTask() {
        return currentTask.get();
    }
}

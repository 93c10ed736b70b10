/*
 * Stand-in for the server platform's task service for one update operation. execute() registers an
 * application task (ids count up from 1) and runs _run() on a thread of its own with a cloned
 * session; the subclass reports through the task updates below. A paused task waits for the
 * service's resume or stop.
 */
package com.hp.tpd.automation.intercomm;

import com.hp.tpd.automation.web.v1.model.applicationtask.ApplicationTaskV1;
import com.hp.tpd.foundation.intercomm.SessionCommunicator;
import com.hp.tpd.foundation.web.HypermediaUtil;
import com.hp.tpd.logic.util.SystemUtil;
import com.hp.tpd.share.BaseException;
import com.hp.tpd.share.logger.Logger;
import com.hp.tpd.share.resteasy.filters.ClientSessionData;
import com.hp.tpd.share.resteasy.filters.ClientSessionDataStore;
import com.tpd.inform.api.TPDApi;
import com.tpd.inform.data.array.TPDStorageArray;
import com.tpd.inform.data.task.TPDApplicationTask;
import com.tpd.inform.data.task.TPDApplicationTaskAction;
import com.tpd.inform.data.task.TPDTaskState;
import com.tpd.inform.data.task.TPDTaskType;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class UpdateOperationExecutor {

    protected static final Logger logger = Logger.getLogger(UpdateOperationExecutor.class);

    private static final AtomicLong NEXT_TASK_ID = new AtomicLong(1);
    private static final Map<String, UpdateOperationExecutor> EXECUTORS = new ConcurrentHashMap<>();
    private static final String TASK_UID_PLACEHOLDER = "_TASK_UID_";

    protected final URI reqBaseURI;
    protected final String sessionToken;
    protected final String systemWWN;
    protected final TPDStorageArray array;
    private final boolean sticky;
    private int clonedSessionTimeout = 60;
    private TPDApplicationTask task;
    private volatile boolean paused = false;
    private volatile boolean cancelled = false;

    protected UpdateOperationExecutor(URI reqBaseURI, String sessionToken, String systemWWN, boolean sticky)
            throws BaseException {
        this.reqBaseURI = reqBaseURI;
        this.sessionToken = sessionToken;
        this.systemWWN = systemWWN;
        this.sticky = sticky;
        this.array = SystemUtil.getAccessibleSystem(reqBaseURI, sessionToken, systemWWN);
    }

    /**
     * The operation itself, run on the task's thread.
     */
    protected abstract void _run();

    /**
     * Resumes a paused task.
     */
    public static void resume(String taskUID) throws BaseException {
        UpdateOperationExecutor executor = getPausedExecutor(taskUID);
        executor.task.setState(TPDTaskState.EXECUTING);
        executor.paused = false;
    }

    /**
     * Stops a paused task: it leaves the pause cancelled.
     */
    public static void stop(String taskUID) throws BaseException {
        UpdateOperationExecutor executor = getPausedExecutor(taskUID);
        executor.cancelled = true;
        executor.task.setState(TPDTaskState.EXECUTING);
        executor.paused = false;
    }

    private static UpdateOperationExecutor getPausedExecutor(String taskUID) throws BaseException {
        UpdateOperationExecutor executor = taskUID == null ? null : EXECUTORS.get(taskUID);
        if (executor == null) {
            throw new BaseException("Task not found: " + taskUID, 404).setExtendedErrorMessage("Task.0001",
                    String.valueOf(taskUID));
        }
        if (!executor.paused) {
            throw new BaseException("Task is not paused: " + taskUID, 409).setExtendedErrorMessage("Task.0002",
                    taskUID);
        }
        return executor;
    }

    protected void setClonedSessionTimeout(int minutes) {
        this.clonedSessionTimeout = minutes;
    }

    protected ApplicationTaskResponse execute(String name, TPDTaskType type, int steps, TPDStorageArray array,
            ApplicationTaskDefaultActions defaultActions) throws BaseException {
        String uid = UUID.randomUUID().toString();
        task = new TPDApplicationTask(NEXT_TASK_ID.getAndIncrement(), uid, name, array.getArrayUID(), steps);
        task.setSticky(sticky);
        task.setResumeAction(forTask(defaultActions.getResumeAction()));
        task.setStopAction(forTask(defaultActions.getStopAction()));
        TPDApi.getInstance().getTaskManager().register(task);
        EXECUTORS.put(uid, this);

        ClientSessionData sessionData = ClientSessionDataStore.INSTANCE.getSessionData().clone();
        sessionData.setSessionToken(SessionCommunicator.cloneSession(reqBaseURI, sessionToken, clonedSessionTimeout));
        ApplicationTaskResponse response = new ApplicationTaskResponse(new ApplicationTaskV1(task),
                reqBaseURI + "activity/REST/activityviewservice/systems/" + systemWWN + "/tasks/" + uid);
        Thread thread = new Thread(() -> {
            ClientSessionDataStore.INSTANCE.setSessionData(sessionData);
            TPDApi.getInstance().getTaskManager().setCurrentTask(task);
            _run();
        }, "Task-" + task.getID());
        thread.setDaemon(true);
        thread.start();
        return response;
    }

    private TPDApplicationTaskAction forTask(TPDApplicationTaskAction action) {
        if (action == null) {
            return null;
        }
        return new TPDApplicationTaskAction(action.getName(),
                action.getUri().replace(TASK_UID_PLACEHOLDER, task.getUID()), action.getView());
    }

    protected TPDApplicationTaskAction makeCustomAction(String name, String view, String module, String service,
            String resource, String query, String[] ids) {
        return new TPDApplicationTaskAction(name,
                HypermediaUtil.getLinkRelation(module, service, resource, query, reqBaseURI, ids), view);
    }

    protected void setApplicationTaskRunning() {
        task.setState(TPDTaskState.EXECUTING);
    }

    protected void setApplicationTaskDone(boolean success) {
        task.setState(success ? TPDTaskState.COMPLETED : cancelled ? TPDTaskState.KILLED : TPDTaskState.TERMINATED);
    }

    protected void updateApplicationTask(Exception ex) {
        task.addDetail(String.valueOf(ex.getMessage()));
        task.setState(TPDTaskState.EXCEPTION);
    }

    protected void updateApplicationTask(String message) {
        task.setStatusMessage(message);
        task.addDetail(message);
    }

    protected void updateApplicationTaskMessage(String message) {
        task.addDetail(message);
    }

    protected void updateApplicationTaskShortMessage(String message) {
        task.setShortMessage(message);
    }

    protected void updateApplicationTaskActions(List<TPDApplicationTaskAction> actions) {
        task.setCustomActions(actions);
    }

    protected void setApplicationTaskSticky(boolean sticky) {
        task.setSticky(sticky);
    }

    protected void pauseApplicationTask() {
        paused = true;
        task.setState(TPDTaskState.SUSPENDED);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getTaskName() {
        return task.getName();
    }

    public String getTaskUID() {
        return task.getUID();
    }

    public String getSystemWWN() {
        return systemWWN;
    }
}

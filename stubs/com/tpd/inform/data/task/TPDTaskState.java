/*
 * Stand-in for the array client's task states.
 */
package com.tpd.inform.data.task;

public enum TPDTaskState {
    PENDING, EXECUTING, SUSPENDED, INTERRUPTED, KILLED, EXCEPTION, COMPLETED, TERMINATED
}

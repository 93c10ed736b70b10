/*
 * Stand-in for the array client's task types.
 */
package com.tpd.inform.data.task;

public enum TPDTaskType {
    USER_OPERATION
}

/*
 * Stand-in for the array client's message handler: where a running chain sends its messages.
 */
package com.tpd.inform.data.upgrade.core;

public abstract class TPDArrayUpgradeMessageHandler {

    public abstract void updateTaskStatus(String localizedCode, String defaultTemplate, Object... msgArgs);

    public abstract void updateTaskMessage(String localizedCode, String defaultTemplate, Object... msgArgs);

    public abstract void updateTaskLogArrayOutput(String output);
}

/*
 * Stand-in for the array client's message: registry id, arguments and default text.
 */
package com.tpd.inform.data.upgrade.core;

public class TPDArrayUpgradeMessage {

    private final String messageID;
    private final String defaultMessage;
    private final String[] messageArgs;

    public TPDArrayUpgradeMessage(String messageID, String defaultMessage, String... messageArgs) {
        this.messageID = messageID;
        this.defaultMessage = defaultMessage;
        this.messageArgs = messageArgs;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public String[] getMessageArgs() {
        return messageArgs;
    }
}

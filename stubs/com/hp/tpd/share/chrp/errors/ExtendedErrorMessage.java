/*
 * Stand-in for the server platform's extended error message: a registry code with its arguments
 * and the default English text.
 */
package com.hp.tpd.share.chrp.errors;

public class ExtendedErrorMessage {

    private final String defaultMessage;
    private final String messageCode;
    private final String[] arguments;

    public ExtendedErrorMessage(String defaultMessage, String messageCode, String[] arguments) {
        this.defaultMessage = defaultMessage;
        this.messageCode = messageCode;
        this.arguments = arguments != null ? arguments : new String[0];
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public String[] getArguments() {
        return arguments;
    }
}

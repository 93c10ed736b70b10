/*
 * Stand-in for the server platform's BaseException: the checked error every logic module throws,
 * with its HTTP status and an optional extended error message (registry code and arguments).
 */
package com.hp.tpd.share;

import com.hp.tpd.share.chrp.errors.ExtendedErrorMessage;

@SuppressWarnings("serial")
public class BaseException extends Exception {

    private final int status;
    private ExtendedErrorMessage extendedErrorMessage;

    public BaseException(String message) {
        this(message, 500);
    }

    public BaseException(String message, int status) {
        super(message);
        this.status = status;
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
        this.status = 500;
    }

    public BaseException(int status, Throwable cause) {
        super(cause);
        this.status = status;
    }

    public BaseException(Throwable cause) {
        this(500, cause);
    }

    public int getStatus() {
        return status;
    }

    public ExtendedErrorMessage getExtendedErrorMessage() {
        return extendedErrorMessage;
    }

    public BaseException setExtendedErrorMessage(String messageCode, String... arguments) {
        return setExtendedErrorMessage(new ExtendedErrorMessage(getMessage(), messageCode, arguments));
    }

    public BaseException setExtendedErrorMessage(ExtendedErrorMessage extendedErrorMessage) {
        this.extendedErrorMessage = extendedErrorMessage;
        return this;
    }
}

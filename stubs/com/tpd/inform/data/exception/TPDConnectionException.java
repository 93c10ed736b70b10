/*
 * Stand-in for the array client's error for an array it cannot reach.
 */
package com.tpd.inform.data.exception;

@SuppressWarnings("serial")
public class TPDConnectionException extends TPDException {

    public TPDConnectionException(String message) {
        super(message);
    }
}

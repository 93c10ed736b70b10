/*
 * Stand-in for the array client's checked error.
 */
package com.tpd.inform.data.exception;

@SuppressWarnings("serial")
public class TPDException extends Exception {

    public TPDException(String message) {
        super(message);
    }
}

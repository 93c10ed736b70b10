/*
 * Stand-in for the server platform's Logger; it hands on to java.util.logging.
 */
package com.hp.tpd.share.logger;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger delegate;

    private Logger(Class<?> owner) {
        delegate = java.util.logging.Logger.getLogger(owner.getName());
    }

    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner);
    }

    /**
     * The flag asks the server for a separate log file; here every logger writes to the same one.
     */
    public static Logger getLogger(Class<?> owner, boolean ownFile) {
        return new Logger(owner);
    }

    public boolean isTraceEnabled() {
        return delegate.isLoggable(Level.FINEST);
    }

    public void trace(String message, Throwable t) {
        delegate.log(Level.FINEST, message, t);
    }

    public void debug(String message) {
        delegate.fine(message);
    }

    public void info(String message) {
        delegate.info(message);
    }

    public void warn(String message) {
        delegate.warning(message);
    }

    public void warn(String message, Throwable t) {
        delegate.log(Level.WARNING, message, t);
    }

    public void error(String message) {
        delegate.severe(message);
    }

    public void error(Throwable t) {
        delegate.log(Level.SEVERE, String.valueOf(t), t);
    }

    public void error(String message, Throwable t) {
        delegate.log(Level.SEVERE, message, t);
    }
}

package com.synenix.media_capture_and_editor;

/**
 * Pluggable log sink. When one is set through MediaLib_Logger.setLogger, every library log call
 * goes to it.
 */
public abstract class Logger {

    /**
     *
     * @param tag prefix to prepend to the log message
     * @param message data to log
     */
    public abstract void debug(String tag, String message);

    /**
     *
     * @param tag prefix to prepend to the log message
     * @param ex exception object. pass e
     */
    public abstract void error(String tag, Throwable ex);

}

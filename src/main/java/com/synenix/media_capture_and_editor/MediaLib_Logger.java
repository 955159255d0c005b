/*
 * Routes library logging. A Logger set through setLogger receives debug and error calls; until one
 * is set, or after null is set, AppFileLogger handles them.
 */
package com.synenix.media_capture_and_editor;

public class MediaLib_Logger {

    private static Logger logger;
    public static void setLogger(Logger logger) {
        MediaLib_Logger.logger = logger;
    }
    public static void debugLog(String tag, String text) {
        if(logger != null) logger.debug(tag, text);
        else AppFileLogger.d(tag, text);
    }

    public static void errorLog(String tag, Exception e) {
        if(logger != null) logger.error(tag, e);
        else AppFileLogger.e(tag, e);
    }

}

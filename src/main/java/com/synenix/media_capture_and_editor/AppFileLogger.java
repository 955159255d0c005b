/*
 * Writes each message to logcat and appends it to one text file. d logs plain text, and e logs a
 * throwable's message followed by one line per stack frame. Both go through writeLog, which
 * creates the file's folder, stamps the line with the time and appends it.
 */
package com.synenix.media_capture_and_editor;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The library's own logger, used while the app has set none: logs to logcat and appends the same
 * line to Constants_imglib.logFileName. It never throws.
 */
public class AppFileLogger {

    private AppFileLogger() {
    }

    public static void d(String tag, String text) {
        Log.d(tag, String.valueOf(text));
        writeLog(tag + "  " + text);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()));
        // A throwable without a message logs the text "null". Stack frames follow on separate
        // lines, split by the platform line separator.
        StringBuilder lines = new StringBuilder(tag + "  " + t.getMessage());
        for (StackTraceElement element : t.getStackTrace()) {
            lines.append(System.lineSeparator()).append(element);
        }
        writeLog(lines.toString());
    }

    private static void writeLog(String text) {
        try {
            File file = new File(Constants_imglib.logFileName);
            file.getParentFile().mkdirs();
            // Opening the file with append true keeps earlier entries, and try-with-resources
            // closes the file after every entry.
            try (PrintWriter printWriter = new PrintWriter(new FileWriter(file, true))) {
                // The timestamp is day-month-year and 24-hour time, followed by five spaces before
                // the text.
                printWriter.println(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + "     " + text);
            }
        } catch (Exception e) {
            // Failures go only to standard error, so a logging problem never reaches the caller.
            e.printStackTrace();
        }
    }
}

/*
 * Mirrors log messages to Android logcat and appends them, with a timestamp, to the file named by
 * Constants.logFileName. d and removeLines write through writeLog, and removeLines counts the
 * file's lines first. e sends the throwable to Firebase Crashlytics, then writes its message and
 * stack frames to the same file. File and Crashlytics errors are caught and printed, not thrown to
 * the caller.
 */
package com.jaltara.gavi.logreports;

import android.util.Log;

import com.jaltara.gavi.Commons;
import com.jaltara.gavi.Constants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Logger {

    public Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        try {
            writeLog(tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Once the log file grows past 26000 lines, old lines are trimmed instead of appending
    public static void removeLines(String tag, String message) {
        Log.d(tag, message);
        try {
            int noofLines = Commons.countLines(Constants.logFileName);
            // The test is strict: at exactly 26000 lines the message is still appended, and at
            // 26001 it goes to Commons.removeLines.
            if (noofLines > 26000) {
                Commons.removeLines(Constants.logFileName, tag, message);
            } else {
                writeLog(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeLog(String tag, String message) {
        try {
            // The file is opened in append mode, and the writer is reopened and closed on every
            // call.
            FileWriter writer = new FileWriter(new File(Constants.logFileName), true);
            PrintWriter pw = new PrintWriter(writer);
            // Line format is day-month-year and 24-hour time, five spaces, the tag, two spaces,
            // then the message.
            pw.println((new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())) + "     " + tag + "  " + message);
            pw.flush();
            pw.close();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void e(String tag, Throwable t) {

        SimpleDateFormat sdfAlarm = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

        try {
            // A null getMessage() prints as "error: null"; a null t throws here and is caught.
            Log.e(tag, "error: " + t.getMessage());
            FirebaseCrashlytics.getInstance().log("date: " + sdfAlarm.format(new Date()) + "error msg: " + t.getMessage() + (",\n\nstack trace: " + Arrays.toString(t.getStackTrace())));
            FirebaseCrashlytics.getInstance().recordException(t);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileWriter writer = new FileWriter(new File(Constants.logFileName), true);
            PrintWriter fileWriter = new PrintWriter(writer);

            StackTraceElement[] elements = t.getStackTrace();
            // A header line holds the timestamp, tag and message, followed by one untimestamped
            // line per stack frame.
            fileWriter.println(sdfAlarm.format(new Date()) + "     " + tag + "  " + t.getMessage());
            for (StackTraceElement element : elements) {
                fileWriter.println(element.toString());
            }
            fileWriter.flush();
            fileWriter.close();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

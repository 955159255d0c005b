/*
 * Records, once, which logger class the image editor library should use, and reports whether that
 * name has already been stored.
 */
package com.synenix.media_capture_and_editor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the logger class name that the image editor library uses for logs.
 */
public class B1SImageEditor {
    private B1SImageEditor() {

    }

    /**
     * Writes only while no name is found, so a later call with a different name keeps the first
     * stored value; commit writes synchronously.
     */
    public static void setupImageEditorLibForLogs(Context context, String loggerClassFileFullName) {
        if (!isSetupComplete(context)) {
            SharedPreferences preferences = context.getSharedPreferences("B1SImageEditor", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LOGGER_CLASS_FILE_FULL_NAME", loggerClassFileFullName);
            editor.commit();
        }
    }


    /**
     * Reads through a shared helper with an empty default, so a missing key counts as not set up.
     */
    static boolean isSetupComplete(Context context) {
        try {
            String loggerFullName = ContextCommons_imglib.readFromSharedPrefs(context, "LOGGER_CLASS_FILE_FULL_NAME", "");
            if (loggerFullName.length() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any read failure is treated as setup incomplete.
            e.printStackTrace();
            return false;
        }
    }

}

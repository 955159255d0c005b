package com.synenix.media_capture_and_editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ContextCommons_imglib {

    //region TAG
    private static final String TAG = ContextCommons_imglib.class.getSimpleName();
    //endregion

    //region storeIntoSharedPrefs
    /**
     * Store a key-value pair in SharePreferences
     *
     * @param context
     * @param key
     * @param value
     * @return true if the value is successfully saved
     */
    public static boolean storeIntoSharedPrefs(Context context, String key, String value) {
        // All reads and writes use the single private preferences file named by
        // Constants_imglib.SHARED_PREF.
        try {
            SharedPreferences sp = context.getSharedPreferences(Constants_imglib.SHARED_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedpreferencesEditor = sp.edit();
            sharedpreferencesEditor.putString(key, value);
            // commit() writes synchronously on the calling thread.
            sharedpreferencesEditor.commit();
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
    }
    //endregion

    //region readFromSharedPrefs
    /**
     * read a value from a key(String) from SharedPrefs
     *
     * @param context
     * @param key           key to read value from
     * @param defaultValue
     * @return the stored value, the default value if none is stored, or "error" on failure
     */
    public static String readFromSharedPrefs(Context context, String key, String defaultValue) {
        try {
            SharedPreferences sp = context.getSharedPreferences(Constants_imglib.SHARED_PREF, Context.MODE_PRIVATE);
            return sp.getString(key, defaultValue);

        } catch (Exception e) {

            e.printStackTrace();
            // "error" is returned on failure, so callers cannot tell it apart from a stored value
            // of "error".
            return "error";

        }
    }
    //endregion

    //region setErrorCount
    /**
     * Increase and store the error count in shared preference file
     *
     * @param context
     * @param callingClassName key for SharedPreference storage
     */
    public static void setErrorCount(Context context, String callingClassName) {
        MediaLib_Logger.debugLog(TAG, "in setErrorCount()");
        // Missing keys count from "0". A non-numeric stored value makes parseInt throw, and that
        // exception reaches the caller.
        String errorCount = readFromSharedPrefs(context, callingClassName, "0");
        int errorCntInt = Integer.parseInt(errorCount);
        errorCntInt++;
        storeIntoSharedPrefs(context, callingClassName, errorCntInt + "");
    }
    //endregion

    //region isOnline
    /* Function to check if a network connection is available or being established */
    public static boolean isOnline(Context context) {
        MediaLib_Logger.debugLog(TAG, "inside isOnline");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo() returns null when there is no active network, which counts as
        // offline.
        return (netInfo != null && netInfo.isConnectedOrConnecting());


    }
    //endregion

}

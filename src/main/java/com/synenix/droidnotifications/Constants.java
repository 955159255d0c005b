/*
 * Holds shared string constants: server endpoint paths, sync-state flags, the shared-preferences
 * file name and keys, and storage folder paths; the private constructor keeps the class from being
 * instantiated.
 */
package com.synenix.droidnotifications;

import android.os.Environment;

public class Constants {

    public static final String URL_FETCH_NOTIFICATION = "device/notification_fetch";
    public static final String LOGIN_URL = "device/app/login";

    //Flags
    public static final String SYNCED = "SYNCED";
    public static final String NOT_IN_SYNC = "NOT_IN_SYNC";

    //SharedPreferences
    public static final String SHARED_PREF = "B1SNOTIFICATION";
    public static final String PREF_KEY = "B1SNOTIFICATION_DB_NAME";
    public static final String PREF_BASEFOLDER = "B1SNOTIFICATION_BASEFOLDER";
    /**
     * Key for the Base64-encoded app icon that Commons decodes as its fallback large icon.
     */
    public static final String PREF_APPICON = "B1SNOTIFICATION_APPICON";

    //Folder Path
    public static final String FLDR_NOTIFICATIONS = ".droidnotifications/";
    public static final String FLDR_NOTIFICATIONS_IMAGES = ".droidnotifications/images/";


    /**
     * Evaluated once when the class loads, from the external storage root.
     */
    public static final String fldr = Environment.getExternalStorageDirectory() + "/.B1sNotification/";
    public static final String logFileName = fldr + ".logfile.txt";

    private Constants() {
    }


}

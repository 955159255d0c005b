/*
 * Holds app-wide values: backend endpoints built from BASE_URL, status tags, an external-storage
 * folder and log file path, image size limits and a mutable sync flag. Static fields and the
 * static block run once, in textual order, the first time the class is loaded. Any access to
 * Constants can therefore trigger directory and file creation on external storage.
 */
package com.jaltara.gavi;

import android.os.Environment;

import com.jaltara.gavi.tables.METADATA_TBL;

import java.io.File;
import java.io.IOException;

/**
 * Constants file to centralize constants variables used in the application
 */
public class Constants {

    // -----------------------------------------------------  GLOBAL ----------------------------------------------------------------------------

    /**
     * The backend's base URL; the system property gavi.base_url points it at another server.
     */
    public static final String BASE_URL=System.getProperty("gavi.base_url", "https://monitor.example/");

    /**
     * The notification server's base URL; the system property gavi.notify_url points it at another server.
     */
    public static final String NOTIFY_URL=System.getProperty("gavi.notify_url", "https://notify-server.example/");


    // -----------------------------------------------------  NOTIFICATION ----------------------------------------------------------------------------

    public static final String MSG_SEPARATER = "$^";


    public static final String OPEN = "OPEN";
    public static final String CLOSED = "CLOSED";
    public static final String INPROGRESS = "INPROGRESS";
    public static final String TECH_REQ = "TECH_REQ";
    public static final String SYNC = "SYNC";

    // -----------------------------------------------------  TABLE  ----------------------------------------------------------------------------
    
    public static final String TB2_METADATA = METADATA_TBL.TABLE_NAME;


    private static final String TAG = Constants.class.getSimpleName();


    // --------------------- FILE & DIR  ----------------------------------------------------------------------

    public static final String fldr = Environment.getExternalStorageDirectory() + "/.OOH/";
    /**
     * fldr already ends in "/", so this yields the external storage path followed by
     * "/.OOH/.logfile.txt".
     */
    public static final String logFileName = fldr + ".logfile.txt";


    /**
     * Unlike the other fields this is not final, so it is a single process-wide value that any
     * caller can change; it starts at 0.
     */
    public static int CALL_SYNC = 0;


    // --------------------  IMAGE CRITERIA  ------------------------------------------------------------------

    public static final int IMG_WIDTH = 1600;
    /**
     * Width and height pairs give 1600x1200 (4:3), 2200x1400 (11:7) and 2560x1920 (4:3).
     */
    public static final int IMG_HEIGHT = 1200;

    public static final int IMG_WIDTH_OOH = 2200;
    public static final int IMG_HEIGHT_OOH = 1400;

    public static final int IMG_WIDTH_LARGE = 2560;
    public static final int IMG_HEIGHT_LARGE = 1920;

    // ---------------- Village Id -----------------------------------------------------------------
    public static final int VILLAGE_ID=0;

    // Make sure the app folder and the log file exist
    static {
        // fldr and logFileName are declared above this block, so they are already set when it
        // runs.
        File dir = new File(Constants.fldr);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }

        File f = new File(Constants.logFileName);
        if (!f.exists()) {
            try {
                // Only reached when the file is absent; an IOException is printed and swallowed,
                // so class loading still completes.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


//    --------------------------------------Server URL's--------------------------------------------------

    public static final String LOGIN_URL =BASE_URL+"device/app/login";
    public static final String FCM_TOKEN_URL =BASE_URL+"device/fcm_token";
    public static final String SEND_LOG =BASE_URL+"device/technical";
    public static final String SETTINGS=BASE_URL+"app/settings";
    /**
     * This URL is absolute, so the gavi.base_url property does not affect it.
     */
    public static final String LDR_URL="https://vendor.example/app/metatags";
    public static final String GET_TALUKA_URL=BASE_URL+"app/get_taluka";
    public static final String GET_DAILY_EVIDENCES_DATA=BASE_URL+"app/daily-evidences-count";
    public static final String SITE_IMAGE_UPLOAD_URL=BASE_URL+"app/site-image-upload";
    public static final String GET_CAMP_SITES_DATA_LIST=BASE_URL+"app/camp-site-data";
    public static final String METADATA_URL=BASE_URL+"app/metadata";
}

package com.synenix.droidnotifications;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the library's log file into the app's storage base path for the support mail.
 */
public class SendLogs {
    private static final String TAG = SendLogs.class.getSimpleName();

    /**
     * @return the zip's absolute path, or null when there is no log or the zip cannot be written
     */
    public String generateZipFile(Context context) {
        File log = new File(Constants.logFileName);
        if (!log.exists()) {
            return null;
        }
        String baseFolder = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE)
                .getString(Constants.PREF_BASEFOLDER, Constants.fldr);
        // The millisecond timestamp keeps each zip from overwriting an earlier one.
        File zipFile = new File(baseFolder, "B1SNotification_" + System.currentTimeMillis() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
             InputStream in = new FileInputStream(log)) {
            // The entry takes only the log's file name, not its folders.
            out.putNextEntry(new ZipEntry(log.getName()));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
        return zipFile.getAbsolutePath();
    }
}

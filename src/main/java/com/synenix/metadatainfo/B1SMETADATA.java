package com.synenix.metadatainfo;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.synenix.metadatainfo.db.DBAdapter_MetadataLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Entry points of the metadata library.
 */
public class B1SMETADATA {
    private static final String TAG = B1SMETADATA.class.getSimpleName();

    /**
     * Resolved once when the class loads, from external storage.
     */
    public static final String fldr = Environment.getExternalStorageDirectory() + "/.B1sMetadata/";

    private B1SMETADATA() {
    }

    /**
     * Zips the library's database for the support mail.
     *
     * @return the zip's absolute path, or null when it cannot be written
     * @throws SetupIncompleteException while the library's database does not exist yet
     */
    public static String zipLogFileB1SMetadata(Context context) throws SetupIncompleteException {
        File db = context.getDatabasePath(DBAdapter_MetadataLib.DB_NAME);
        // The database file exists only after the library's database has been opened once.
        if (!db.exists()) {
            throw new SetupIncompleteException("SetupIncomplete");
        }
        File dir = new File(fldr);
        // The mkdirs result is ignored. A folder that cannot be made shows up as the write failing
        // and a null return.
        dir.mkdirs();
        // The millisecond timestamp gives each call a new zip, so earlier zips are kept.
        File zipFile = new File(dir, "B1SMetadata_" + System.currentTimeMillis() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
             InputStream in = new FileInputStream(db)) {
            // The entry is named "B1SMETADATA.db", because DB_NAME has no extension.
            out.putNextEntry(new ZipEntry(db.getName() + ".db"));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        } catch (Exception e) {
            Log.e(TAG, "zipLogFileB1SMetadata", e);
            // A partly written zip may be left in the folder.
            return null;
        }
        return zipFile.getAbsolutePath();
    }
}

package com.synenix.media_capture_and_editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static file and bitmap helpers of the capture and edit library.
 */
public class Commons_imglib {
    private static final String TAG = Commons_imglib.class.getSimpleName();

    private Commons_imglib() {
    }

    /**
     * True when called again within 2 seconds of the last call that returned false.
     */
    public static boolean isActivityCalledTwice() {
        long now = System.currentTimeMillis();
        // A call that returns true does not move the timestamp. With an accepted call at 0 ms,
        // calls at 1500 ms and 2100 ms return true and false.
        if (now - Constants_imglib.lastOperationTiming < 2000) {
            MediaLib_Logger.debugLog(TAG, "called twice in 2 secs");
            return true;
        }
        Constants_imglib.lastOperationTiming = now;
        return false;
    }

    /**
     * A new, not yet existing file with a timestamp name and the given extension in the library's
     * folder; null when the folder cannot be made.
     */
    public static File getOutputMediaFile(String extension) {
        File dir = new File(Constants_imglib.fldr);
        if (!dir.exists() && !dir.mkdirs()) {
            MediaLib_Logger.debugLog(TAG, "getOutputMediaFile: cannot create " + dir);
            return null;
        }
        // The milliseconds keep apart two files made within the same second; Locale.US keeps the
        // digits ASCII.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, timeStamp + "." + extension);
    }

    /**
     * Writes the bitmap to the path, as PNG when the path ends with .png, else as JPEG.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90 only affects JPEG; PNG is lossless and ignores it.
            return bitmap.compress(format, 90, out);
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
            return false;
        }
    }

    /**
     * Scales the image at path down to fit within width x height, keeping its proportions, and
     * saves it over the same file. Returns the scaled bitmap, or null when the file cannot be read.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Picks the largest power-of-two sample that keeps both sides at or above the target. For
        // example, 4000x3000 into 1000x750 gives 4 (1000x750), because 8 would give 500x375.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Never enlarges the image; it only shrinks the sampled image to fit exactly.
        float scale = Math.min(1f, Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The file is rewritten even when no scaling was needed.
        saveBitmapToFile(bitmap, path);
        return bitmap;
    }
}

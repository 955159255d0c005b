package com.jaltara.gavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.jaltara.gavi.logreports.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the app's screens and web service tasks.
 */
public class Commons {

    private static final String TAG = Commons.class.getSimpleName();

    private Commons() {
    }

    /**
     * Base64 (no line breaks) of the UTF-8 text; a null value is sent as an empty string.
     */
    public static String getBase64Encoded(String value) {
        if (value == null) {
            return "";
        }
        // NO_WRAP keeps the value on one line with no trailing newline, e.g. "ab" gives "YWI=".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Maps HTTP status codes to user-facing text; any other code gives "Error".
     */
    public static String getWSErrors(int status) {
        return com.synenix.droidnotifications.Commons.getWSErrors(status);
    }

    public static void copyTextFile(String inputFile, String outputFile) {
        com.synenix.droidnotifications.Commons.copyTextFile(inputFile, outputFile);
    }

    public static int countLines(String filename) throws IOException {
        return com.synenix.droidnotifications.Commons.countLines(filename);
    }

    /**
     * Drops the first 25000 lines of the file in place, then appends the message to the app log.
     */
    public static void removeLines(String filePath, String tag, String message) throws IOException {
        File file = new File(filePath);
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Math.min keeps subList in range. A 30000-line file keeps its last 5000 lines, and a file
        // of 25000 lines or fewer is left empty. The whole file is read into memory first.
        Files.write(file.toPath(), lines.subList(Math.min(25000, lines.size()), lines.size()), StandardCharsets.UTF_8);
        Logger.writeLog(tag, message);
    }

    public static File getOutputMediaFile() {
        return getOutputMediaFile("jpg");
    }

    /**
     * A new, not yet existing file with a timestamp name and the given extension in the app folder;
     * null when the folder cannot be made.
     */
    public static File getOutputMediaFile(String extension) {
        File dir = new File(Constants.fldr);
        // exists() is checked first because mkdirs() also returns false when the folder is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.d(TAG, "getOutputMediaFile: cannot create " + dir);
            return null;
        }
        // The millisecond part lets two captures in the same second get different names. Locale.US
        // keeps the digits ASCII whatever the device language is.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, timeStamp + "." + extension);
    }

    /**
     * Draws the top lines at the top and the bottom lines at the bottom of the photo, scaled to
     * width x height, and saves it over the same file. True when the file was written.
     */
    public static boolean embedAdditionalInfo(Context context, String imagePath, String[] topLines, String[] bottomLines,
                                              int width, int height) {
        Bitmap source = BitmapFactory.decodeFile(imagePath);
        if (source == null) {
            Logger.d(TAG, "embedAdditionalInfo: cannot decode " + imagePath);
            return false;
        }
        // The copy is made mutable because a Canvas can only draw on a mutable bitmap.
        Bitmap image = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);
        Paint band = new Paint();
        band.setColor(Color.argb(128, 0, 0, 0));
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        // Text size follows the target height. For example, a height of 1200 gives 40 px text and
        // a 52 px line height.
        text.setTextSize(height / 30f);
        float lineHeight = text.getTextSize() * 1.3f;
        // The band covers one line height per line plus half a line of margin, so two lines give
        // 52 * 2 + 26 = 130 px. topLines and bottomLines must not be null, and an empty array
        // still draws the half-line band.
        canvas.drawRect(0, 0, width, lineHeight * topLines.length + lineHeight / 2, band);
        for (int i = 0; i < topLines.length; i++) {
            // drawText takes the baseline as y, so line i sits at (i + 1) line heights, indented
            // half a line.
            canvas.drawText(topLines[i], lineHeight / 2, lineHeight * (i + 1), text);
        }
        // The bottom band is the top band mirrored, measured up from the bottom edge.
        float bottom = height - lineHeight * bottomLines.length - lineHeight / 2;
        canvas.drawRect(0, bottom, width, height, band);
        for (int i = 0; i < bottomLines.length; i++) {
            canvas.drawText(bottomLines[i], lineHeight / 2, bottom + lineHeight * (i + 1), text);
        }
        // This overwrites the original photo at JPEG quality 90, so the unmarked image is lost.
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            return image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.e(TAG, e);
            return false;
        }
    }
}

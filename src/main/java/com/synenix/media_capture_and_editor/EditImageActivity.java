/*
 * Loads the image and copies it onto a new ARGB_8888 bitmap of the width and height from
 * editDataJson, which default to the image's own size. That bitmap goes to DrawingView, with a
 * brush whose size is converted from dp to pixels. Done writes the view's bitmap back over
 * filepath, and the result is RESULT_OK only when that write succeeds. An unreadable image, or any
 * exception during setup, closes the screen without setting a result.
 */
package com.synenix.media_capture_and_editor;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Edits the image at filepath with a brush and saves it over the same file (RESULT_OK); back
 * cancels. Extras: filepath, editDataJson (Constants_imglib.IntentKeys.ImageEditKeys, page_title,
 * page_orientation; may be "") and viewmode ("true" shows the image without the brush).
 */
public class EditImageActivity extends AppCompatActivity {

    private static final String TAG = EditImageActivity.class.getSimpleName();

    private DrawingView drawingView;
    /**
     * The file is both read and overwritten, and its extension decides whether the save writes PNG
     * or JPEG.
     */
    private String filepath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_edit_image);
            filepath = getIntent().getStringExtra("filepath");
            String editDataJson = getIntent().getStringExtra("editDataJson");
            // A null or empty extra becomes an empty object, so every opt lookup below falls back
            // to its default.
            JSONObject editData = (editDataJson == null || editDataJson.length() == 0) ? new JSONObject() : new JSONObject(editDataJson);
            MediaLib_Logger.debugLog(TAG, "in onCreate, filepath: " + filepath + ", editDataJson: " + editDataJson);

            if (editData.has(Constants_imglib.IntentKeys.PAGE_TITLE)) {
                setTitle(editData.optString(Constants_imglib.IntentKeys.PAGE_TITLE));
            }
            // Only a case-insensitive match with LANDSCAPE changes the orientation; any other
            // value leaves it as it was.
            if (Constants_imglib.IntentKeys.LANDSCAPE.equalsIgnoreCase(editData.optString(Constants_imglib.IntentKeys.PAGE_ORIENTATION))) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            Bitmap image = BitmapFactory.decodeFile(filepath);
            if (image == null) {
                MediaLib_Logger.debugLog(TAG, "cannot read the image at " + filepath);
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                return;
            }
            // width and height, when given, are the size of the canvas the image is drawn onto
            int width = editData.optInt(Constants_imglib.IntentKeys.ImageEditKeys.WIDTH, image.getWidth());
            int height = editData.optInt(Constants_imglib.IntentKeys.ImageEditKeys.HEIGHT, image.getHeight());
            // A width or height of zero or less makes createBitmap throw, and the catch below then
            // closes the screen.
            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The whole image is stretched to fill the canvas without keeping its proportions. For
            // example, a 400x300 image on an 800x800 canvas is scaled 2 times across and about
            // 2.67 times down.
            new Canvas(canvasBitmap).drawBitmap(image, null, new Rect(0, 0, width, height), null);

            // brushToolConfig is true/false or an object with brush_size (dp, as text) and brush_color_code
            JSONObject brush = editData.optJSONObject(Constants_imglib.IntentKeys.ImageEditKeys.BRUSH);
            // These defaults of 5 dp and black apply when brushToolConfig is not an object.
            float brushSize = 5f;
            int brushColor = Color.BLACK;
            if (brush != null) {
                // A brush_size that is not a number or an unknown colour code throws, and the
                // screen is closed by the catch below.
                brushSize = Float.parseFloat(brush.optString(Constants_imglib.Tools.Features.Brush.BRUSH_SIZE, "5"));
                brushColor = Color.parseColor(brush.optString(Constants_imglib.Tools.Features.Brush.BRUSH_COLOR_CODE, "#000000"));
            }

            drawingView = findViewById(R.id.drawing_view);
            drawingView.setBitmap(canvasBitmap);
            // The brush size is converted from dp to pixels; for example, 5 dp at density 2 gives
            // a 10-pixel stroke in bitmap pixels.
            drawingView.setBrush(brushSize * getResources().getDisplayMetrics().density, brushColor);
            // optBoolean falls back to true when the value is an object or missing, so only an
            // explicit false, or viewmode "true", disables drawing.
            drawingView.setEnabled(editData.optBoolean(Constants_imglib.IntentKeys.ImageEditKeys.BRUSH, true)
                    && !"true".equalsIgnoreCase(getIntent().getStringExtra("viewmode")));

            findViewById(R.id.edit_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    save();
                }
            });
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
            finish();
        }
    }

    private void save() {
        // The image is written as PNG when the path ends in .png, otherwise as JPEG at quality 90.
        boolean saved = Commons_imglib.saveBitmapToFile(drawingView.getBitmap(), filepath);
        MediaLib_Logger.debugLog(TAG, "saved over " + filepath + " : " + saved);
        // A failed write reports RESULT_CANCELED, the same result as leaving with back.
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}

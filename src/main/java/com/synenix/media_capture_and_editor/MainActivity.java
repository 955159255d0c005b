/*
 * Demo screen that launches CaptureImageActivity in one of three modes and shows the result. Each
 * button builds settings JSON and calls capturePicture, which picks an output file, packs it with
 * the settings into a dataJson extra and starts the capture screen for a result. The chosen file
 * and capture type are kept in fields, saved across recreation, and read back in onActivityResult
 * to show the image or the video path. Permissions are checked in onCreate; if any is still
 * denied, a dialog leads to the app's settings page.
 */
package com.synenix.media_capture_and_editor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sample screen for the media capture and editor library.
 *
 * Supported capture types: camera, video and edit_only (edits a blank white image without using the camera).
 */

public class MainActivity extends AppCompatActivity {

    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Output file of the latest capture request. capturePicture sets it and onActivityResult reads
     * it, so it must survive recreation through the saved state.
     */
    private File file;
    private ImageView imageView;
    /**
     * Starts as camera so the field is never null. Each button overwrites it before calling
     * capturePicture.
     */
    private String captureType = "camera";
    private Button orientationSetting;
    /**
     * Toggled by the orientation button. Only the signature button reads it, adding
     * PAGE_ORIENTATION when it is true.
     */
    private boolean setOrientationToLandscape = false;
    /**
     * Request code for the permission request, matched again in onRequestPermissionsResult.
     */
    private static final int MY_CAMERA = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All setup sits in one try, so an exception while wiring the views stops the remaining
        // listeners from being set and is only logged.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            MediaLib_Logger.debugLog(TAG, "in oncreate(), saveState: " + (savedInstanceState == null ? "no" : "yes"));
            // The request is asynchronous, so the rest of onCreate runs while the permission
            // dialog is shown. The boolean result is ignored here.
            permissionCheck();

            // Restores the output path and capture type after the activity is recreated. Without
            // them, the result handler would have no file to read, or would read it as the wrong type.
            if(savedInstanceState != null && savedInstanceState.containsKey(Constants_imglib.IntentKeys.FILEPATH )) {
                // The key is present only when onSaveInstanceState had a non-null file. The
                // capture type falls back to the field's current value if it is missing.
                file = new File(savedInstanceState.getString(Constants_imglib.IntentKeys.FILEPATH));
                captureType = savedInstanceState.getString(Constants_imglib.IntentKeys.CAPTURE_TYPE, captureType);
            }
            orientationSetting = findViewById(R.id.orientation_setting);
            imageView = findViewById(R.id.imageview);
            orientationSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Flips on each tap, and the label is then set to match the new value.
                        setOrientationToLandscape = !setOrientationToLandscape;
                        if(setOrientationToLandscape) {
                            orientationSetting.setText("Orientation : Landscape");
                            MediaLib_Logger.debugLog(TAG, "orientation set to landscape");
                        }
                        else {
                            orientationSetting.setText("Orientation : Portrait");
                            MediaLib_Logger.debugLog(TAG, "orientation set to portrait");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            findViewById(R.id.cap_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Camera mode turns on brush, eraser, text and shapes and turns off
                        // filter, emoji and stickers, each as a plain boolean.
                        JSONObject editSettings = new JSONObject();
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.BRUSH, true);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.ERASER, true);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.TEXT, true);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.FILTER, false);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.EMOJI, false);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.STICKERS, false);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.SHAPES, true);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.HEIGHT, Constants_imglib.IMG_HEIGHT);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.WIDTH, Constants_imglib.IMG_WIDTH);
                        captureType = Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.CAMERA;
                        // The view id travels as VIEWID. The other arguments are fixed for this
                        // button: cameraType back, tag std1 and isCaptureDone false.
                        capturePicture(findViewById(R.id.imageview).getId(), captureType, editSettings.toString(), null, "back", "std1", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            findViewById(R.id.cap_digitalsign).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject editSettings = new JSONObject();
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.HEIGHT, Constants_imglib.IMG_HEIGHT);
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.WIDTH, Constants_imglib.IMG_WIDTH);
                        //For draw config
                        JSONObject brushConfig = new JSONObject();
                        // The brush gets an object instead of a boolean: icon hidden, enabled from
                        // the start, named Pen, with its size passed as the string 2.1.
                        brushConfig.put(Constants_imglib.Tools.Features.SHOW_ICON, false);
                        brushConfig.put(Constants_imglib.Tools.Features.ENABLED_BY_DEFAULT, true);
                        brushConfig.put(Constants_imglib.Tools.Features.TOOL_NAME, "Pen");
                        brushConfig.put(Constants_imglib.Tools.Features.Brush.BRUSH_SIZE, "2.1");
                        editSettings.put(Constants_imglib.IntentKeys.ImageEditKeys.BRUSH, brushConfig);
                        editSettings.put(Constants_imglib.IntentKeys.PAGE_TITLE, "Digital Signature");
                        // Added only in landscape; in portrait the key is left out entirely rather
                        // than given a portrait value.
                        if(setOrientationToLandscape) editSettings.put(Constants_imglib.IntentKeys.PAGE_ORIENTATION, "LANDSCAPE");
                        // EDIT_ONLY makes capturePicture write a white background image to the
                        // output file first. This is the only button that passes isCaptureDone as
                        // true.
                        captureType = Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.EDIT_ONLY;
                        capturePicture(findViewById(R.id.imageview).getId(), captureType, editSettings.toString(), null, "back", "std1", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            findViewById(R.id.cap_video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        JSONObject videoSettings = new JSONObject();
                        // Every video setting is passed as a string, including numeric ones such
                        // as the bitrate 1000000 and the max duration 10000.
                        videoSettings.put(Constants_imglib.IntentKeys.VideoSettings.VIDEO_QUALITY, "4");
                        videoSettings.put(Constants_imglib.IntentKeys.VideoSettings.VIDEO_ENCODING_BITRATE, "1000000");
                        videoSettings.put(Constants_imglib.IntentKeys.VideoSettings.VIDEO_ENCODER_TYPE, "2");
                        videoSettings.put(Constants_imglib.IntentKeys.VideoSettings.AUDIO_ENCODER_TYPE, "3");
                        videoSettings.put(Constants_imglib.IntentKeys.VideoSettings.MAX_DURATION, "10000");
                        captureType = Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.VIDEO;
                        // Edit settings are null here, so capturePicture leaves the EDIT key out
                        // of dataJson.
                        capturePicture(findViewById(R.id.imageview).getId(), captureType, null /*editsettings*/, videoSettings.toString(), "back", "std1", false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
             } catch (Exception e) {
                    MediaLib_Logger.errorLog(TAG, e);
            }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            MediaLib_Logger.debugLog(TAG, "in onResume()");
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaLib_Logger.debugLog(TAG, "in onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaLib_Logger.debugLog(TAG, "in onDestroy()");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        try{
            super.onSaveInstanceState(outState);
            MediaLib_Logger.debugLog(TAG, "in onSaveInstanceState()");
            // Nothing is saved before the first capture, so on recreation the containsKey check in
            // onCreate skips the restore.
            if(file != null) {
                outState.putString(Constants_imglib.IntentKeys.FILEPATH, file.getAbsolutePath());
                outState.putString(Constants_imglib.IntentKeys.CAPTURE_TYPE, captureType);
            }
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            MediaLib_Logger.debugLog(TAG, "IN onActivityResult(), resultOk? : " + (resultCode == RESULT_OK) + ", request code: " + requestCode);

            // Only a successful result is handled; a cancelled capture leaves the image view as it
            // was.
            if (resultCode == RESULT_OK) {
                // Camera and edit-only both produce a JPEG at file, so both are decoded into the
                // image view. The comparison uses the field, which holds the type from the last
                // button press or the restored state.
                if (captureType.equalsIgnoreCase(Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.CAMERA)
                        || captureType.equalsIgnoreCase(Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.EDIT_ONLY)) {
                    // decodeFile returns null when the file cannot be decoded, which leaves the
                    // view empty. A null file throws here and is caught and logged below.
                    Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                    imageView.setImageBitmap(image);
                }

                else if (captureType.equalsIgnoreCase(Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.VIDEO)) {
                    Toast.makeText(this, "Video Saved : " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }
    /**
     * Picks the output file by capture type: jpg for camera and edit-only, mp4 for video. It then
     * packs the path, type, view id, any settings and fixed camera options into dataJson and
     * starts CaptureImageActivity with request code 100. A type that matches none of the three
     * keeps whatever file an earlier call set.
     */
    public void capturePicture(int viewId, String captureType, String editSettings, String videoSettings, String cameraType, String tag, boolean isCaptureDone) {
        try {
            if(captureType.equalsIgnoreCase(Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.CAMERA)) {
                file = Commons_imglib.getOutputMediaFile("jpg");
            }
            else if (captureType.equalsIgnoreCase(Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.EDIT_ONLY)) {
                file = Commons_imglib.getOutputMediaFile("jpg");
                // Saves the white_bg drawable into the new file, so the editor opens on a blank
                // image instead of a camera shot.
                Bitmap whiteBgImage = BitmapFactory.decodeResource(getResources(), R.drawable.white_bg);
                Commons_imglib.saveBitmapToFile(whiteBgImage, file.getAbsolutePath());
            }
            else if (captureType.equalsIgnoreCase(Constants_imglib.IntentKeys.CAPTURE_TYPE_CLS.VIDEO)) {
                file = Commons_imglib.getOutputMediaFile("mp4");
            }
            // Stops before building the request when no output file is set, since every later step
            // needs its path.
            if(file == null) {
                Toast.makeText(this, "file is null", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject dataJson = new JSONObject();
            dataJson.put(Constants_imglib.IntentKeys.FILEPATH, file.getAbsolutePath());
            dataJson.put(Constants_imglib.IntentKeys.CAPTURE_TYPE, captureType);
            dataJson.put(Constants_imglib.IntentKeys.VIEWID, viewId);
            // Both settings arrive already serialized, so they are stored in dataJson as string
            // values rather than nested objects.
            if(editSettings != null) dataJson.put(Constants_imglib.IntentKeys.EDIT, editSettings);
            if(videoSettings != null) dataJson.put(Constants_imglib.IntentKeys.VIDEO_SETTINGS, videoSettings);
            dataJson.put(Constants_imglib.IntentKeys.CAMERA_TYPE, cameraType);
            dataJson.put(Constants_imglib.IntentKeys.TAG, tag);
            dataJson.put(Constants_imglib.IntentKeys.IS_CAPTURE_DONE, isCaptureDone);
            // Location and the map key are sent as empty strings, and the camera orientation from
            // this screen is always landscape.
            dataJson.put(Constants_imglib.IntentKeys.LONGLAT, "");
            dataJson.put(Constants_imglib.IntentKeys.STATIC_MAP_API, "");
            dataJson.put(Constants_imglib.IntentKeys.CAM_ORIENTATION, Constants_imglib.IntentKeys.LANDSCAPE);
            Intent takePictureIntent = new Intent(this, CaptureImageActivity.class);
            // The whole request travels as a single string extra named dataJson.
            takePictureIntent.putExtra("dataJson", dataJson.toString());
            // onActivityResult never checks code 100; it decides what to do from captureType.
            startActivityForResult(takePictureIntent, 100);
        } catch (JSONException e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }
    /**
     * Returns true only when camera, storage write and audio are all granted. Otherwise it asks
     * for all three in one request and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean permissionCheck() {
        //check camera, storage and audio permissions
        MediaLib_Logger.debugLog(TAG, "inside permissionCheck");
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    MY_CAMERA);
            return false;
        }
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String permissions[], int[] grantResults) {
        MediaLib_Logger.debugLog(TAG, "inside onRequestPermissionsResult");
        MediaLib_Logger.debugLog(TAG, "grantResults" + grantResults.length);
        switch (requestCode) {
            case MY_CAMERA: {
                // Rechecks the live permission state rather than reading grantResults, so the
                // dialog appears whenever any of the three is still denied, whatever was just
                // answered.
                if ((ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) ) {
                    // a permission is still missing: offer to open the app settings


                    String permissionWarningMessage = getString(R.string.all_permission);
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage(permissionWarningMessage);
                    // The only button, OK, opens this app's details page in system settings, using
                    // a package URI built from getPackageName.
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            return;
                        }

                    });

                    alertDialog.show();
                }
                break;
            }
        }
    }
}

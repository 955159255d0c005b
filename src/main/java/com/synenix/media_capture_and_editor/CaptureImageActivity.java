/*
 * Runs one photo or video capture described by a JSON string in the "dataJson" extra, then hands
 * that same JSON back to the caller with RESULT_OK or RESULT_CANCELED. onCreate parses the JSON
 * into fields and builds outputFileUri from the given file path. onResume then drives the flow: it
 * checks permissions, starts a capture screen while nothing is captured, and once the capture flag
 * is set it either opens EditImageActivity or returns. onActivityResult sets that flag or cancels.
 * onSaveInstanceState keeps the URI, capture flag and edit flag so a recreated instance resumes at
 * the same step, and a per-tag error count in shared preferences picks built-in capture screens
 * when it is below 2 and the system camera app otherwise.
 */
package com.synenix.media_capture_and_editor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.synenix.media_capture_and_editor.newCameraApi.CameraActivity;
import com.synenix.media_capture_and_editor.newCameraApi.VideoActivity;
import com.synenix.media_capture_and_editor.oldCameraApi.VideoActivityForCamera1;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;

import org.json.JSONObject;

public class CaptureImageActivity extends AppCompatActivity {

    private static final String TAG = CaptureImageActivity.class.getSimpleName();

    /**
     * Request code for every permission request made here, whether for photo or video.
     */
    private static final int MY_CAMERA = 1;
    private static final int MY_STORAGE = 2;

    String dataJson, camera_type;

    JSONObject jsonObject;

    String tagFromJson;

    private Uri outputFileUri = null;

    /**
     * Starts from "capture_done" in the JSON, so a caller can skip capture and go straight to the
     * editor; set to true on any RESULT_OK and saved across recreation.
     */
    private boolean isImageCaptured = false;
    String filepath, captureType;
    boolean videoSettingsFlag;
    int viewId;

    /**
     * True when the JSON holds an "edit" key; cleared just before the editor starts so that the
     * editor is opened at most once per capture.
     */
    boolean editflag;

    /**
     * Shared request code for the capture screens and the editor, so onActivityResult handles both
     * results the same way.
     */
    private static final int SHOP_CAMERA = 101;

    /**
     * Holds the state written in onSaveInstanceState; onCreate replaces it with the bundle
     * restored from saved state.
     */
    private Bundle newBundy = new Bundle();

    String LongLat, static_map_api, cam_orientation;

    /**
     * Set once a cancel result has been sent, so that a later onResume does not start capture
     * again while the activity finishes.
     */
    private boolean resultCanceled = false;
    /**
     * Consecutive capture failures for this tag, read from shared preferences; 2 or more switches
     * to the system camera app.
     */
    int errorCount = 0;
    /**
     * Marks an instance dropped as a repeat launch; onResume and onSaveInstanceState then do
     * nothing.
     */
    private boolean activityCalledTwice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            // Only a fresh launch is checked; an instance recreated from saved state is never
            // dropped here, even when Commons_imglib reports a repeat launch.
            if (savedInstanceState == null && Commons_imglib.isActivityCalledTwice()) {
                activityCalledTwice = true;
                MediaLib_Logger.debugLog(TAG, "camera lib activity called twice in 2 secs, avoiding second call");
                finish();
                return;
            }

            setContentView(R.layout.activity_capture_image);

            Intent i = getIntent();

            MediaLib_Logger.debugLog(TAG, "inside onCreate, saveState = " + (((savedInstanceState == null) ? "no" : "yes")));

            dataJson = i.getStringExtra("dataJson");
            try {
                jsonObject = new JSONObject(dataJson);
                // Defaults to the text "null", so a missing key and a literal "null" value both
                // fail the check below.
                filepath = jsonObject.optString("filepath", "null");

                captureType = jsonObject.optString("capture_type", "camera");
                viewId = jsonObject.optInt("viewid", 0);
                // Only the key's presence is tested here; its value is passed to the editor later
                // as editDataJson.
                editflag = jsonObject.has("edit");
                videoSettingsFlag = jsonObject.has("video_settings");
                camera_type = jsonObject.optString("camera_type", "back");
                // The tag doubles as the shared-preferences key under which the error count is
                // stored.
                tagFromJson = jsonObject.optString("tag");
                // Example:
                // {"filepath":"/x.jpg","tag":"t","capture_type":"edit_only","capture_done":true,"edit":{}}
                // skips capture, and onResume opens the editor at once.
                isImageCaptured = jsonObject.optBoolean("capture_done", false);
                LongLat = jsonObject.optString("LongLat", "");
                static_map_api = jsonObject.optString("static_map_api", "");
                cam_orientation = jsonObject.optString("cam_orientation", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A JSON parse failure leaves jsonObject null, which lands in this branch.
            if (jsonObject == null || filepath == null || filepath.equalsIgnoreCase("null") ||
                    tagFromJson == null || tagFromJson.equalsIgnoreCase("null")) {
                Toast.makeText(this, "Camera params not configured properly", Toast.LENGTH_LONG).show();
                finish();
            }

            if (Build.VERSION.SDK_INT >= 24) {
                File file = new File(filepath);
                outputFileUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileprovider", file);
                MediaLib_Logger.debugLog(TAG, "version>=24");
            } else {
                outputFileUri = Uri.fromFile(new File(filepath));
                MediaLib_Logger.debugLog(TAG, "version is less than 24");

            }

            // Values restored here override those just read from the JSON, so a recreated instance
            // does not repeat a capture or an edit it already finished.
            try {
                if (savedInstanceState != null) {
                    MediaLib_Logger.debugLog(TAG, "inside onCreate savedInstanceState");
                    newBundy = savedInstanceState.getBundle("newBundy");

                    if (newBundy != null) {
                        MediaLib_Logger.debugLog(TAG, "in oncreate, received bundle from saveInstance");
                        try {
                            MediaLib_Logger.debugLog(TAG, "in oncreate,getting gsonJson from bundle");
                            Gson gson = new Gson();
                            String camera1PathStringJson = newBundy.getString("camera1path");
                            String camera1Path = gson.fromJson(camera1PathStringJson, new TypeToken<String>() {
                            }.getType());
                            if (camera1Path != null) {
                                // The saved value is the whole URI, so the restored URI keeps its
                                // scheme and authority.
                                outputFileUri = Uri.parse(camera1Path);
                                MediaLib_Logger.debugLog(TAG, "gson camera1path : " + outputFileUri.getPath());
                            }

                            // "true" or "false" becomes a Boolean and is unboxed into the
                            // primitive field.
                            String isImageCaptured_ = newBundy.getString("capture_done");
                            isImageCaptured = gson.fromJson(isImageCaptured_, new TypeToken<Boolean>() {
                            }.getType());


                            String editflag_ = newBundy.getString("editflag");
                            editflag = gson.fromJson(editflag_, new TypeToken<Boolean>() {
                            }.getType());

                        } catch (Exception e) {
                            e.printStackTrace();
                            MediaLib_Logger.errorLog(TAG, e);
                        }
                    } else {
                        MediaLib_Logger.debugLog(TAG, "in oncreate,bundle from instance is null");
                    }
                } else {
                    MediaLib_Logger.debugLog(TAG, "in oncreate, saveInstance is null");

                }
            } catch (Exception e) {
                e.printStackTrace();
                MediaLib_Logger.errorLog(TAG, e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MediaLib_Logger.errorLog(TAG, e);
        }

    }

    /**
     * Returns true only when every permission the capture type needs is granted. Photo capture
     * needs CAMERA and WRITE_EXTERNAL_STORAGE, and any other type, "video" or "edit_only"
     * included, also needs RECORD_AUDIO. Otherwise it fires the request and returns false, so
     * onResume does nothing this time. The permission dialog pauses the activity, and the onResume
     * that follows it checks again.
     */
    private boolean permissionCheck() {

        MediaLib_Logger.debugLog(TAG, "inside permissionCheck");

        if (captureType.equalsIgnoreCase("camera")) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA}, MY_CAMERA);
            return false;
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO}, MY_CAMERA);
            return false;
        }

    }

    /**
     * Reads the live grant state again rather than grantResults, so the outcome does not depend on
     * the order of the arrays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MediaLib_Logger.debugLog(TAG, "inside onRequestPermissionsResult");
        MediaLib_Logger.debugLog(TAG, "grantResults" + grantResults.length);
        switch (requestCode) {
            case MY_CAMERA:
                // If any permission the capture type needs is still missing, the user is sent to
                // this app's system settings page to grant it by hand.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED ||
                        !captureType.equalsIgnoreCase("camera") && ContextCompat.checkSelfPermission(this,
                                Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                    String all_permission = getString(R.string.all_permission);
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage(all_permission);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Opens the system details page for this package; on returning,
                            // onResume checks the permissions again.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", CaptureImageActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    alertDialog.show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Loads the error count before each capture so openCamera and openVideo can choose a capture
     * screen by it; a capture type other than "camera" or "video" starts nothing.
     */
    public void takePictureShop() {

        try {
            MediaLib_Logger.debugLog(TAG, "inside takePictureShop");

            try {
                // The count is stored as a string under the tag key; a missing key gives "0", and
                // a parse failure leaves the earlier in-memory value.
                String errorCount_ = ContextCommons_imglib.readFromSharedPrefs(this, tagFromJson, "0");
                errorCount = Integer.parseInt(errorCount_);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MediaLib_Logger.debugLog("outputFileUri", String.valueOf(outputFileUri));

            if (captureType.equalsIgnoreCase("camera")) {
                openCamera();
            } else if (captureType.equalsIgnoreCase("video")) {
                openVideo();
            }
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    /**
     * Example: errorCount 0 on API 26 starts CameraActivity with the raw file path; errorCount 2
     * on any API starts ACTION_IMAGE_CAPTURE with outputFileUri as EXTRA_OUTPUT. All routes report
     * back under SHOP_CAMERA.
     */
    private void openCamera() {
        MediaLib_Logger.debugLog(TAG, "openCamera");
        try {
            Intent takePictureFront;

            // after repeated errors, use the system camera app instead of the built-in one
            if (errorCount < 2) {
                if (Build.VERSION.SDK_INT >= 24) {
                    // The built-in screen receives the file path, tag, location and map settings
                    // as extras rather than the URI, and writes to that path itself.
                    takePictureFront = new Intent(this, CameraActivity.class);
                    if (camera_type.equalsIgnoreCase("selfie")) {
                        takePictureFront.putExtra("camera_type", "selfie");
                    } else {
                        takePictureFront.putExtra("camera_type", "back");
                    }
                    takePictureFront.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureFront.putExtra("filepath", filepath);
                    takePictureFront.putExtra("tag", tagFromJson);
                    takePictureFront.putExtra("LongLat", LongLat);
                    takePictureFront.putExtra("static_map_api", static_map_api);
                    takePictureFront.putExtra("cam_orientation", cam_orientation);
                    startActivityForResult(takePictureFront, SHOP_CAMERA);
                } else {
                    takePictureFront = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureFront.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (camera_type.equalsIgnoreCase("selfie")) {
                        // CAMERA_FACING is not a standard MediaStore extra; it only takes effect
                        // in camera apps that read it.
                        takePictureFront.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);
                    } else {
                        takePictureFront.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_BACK);
                    }
                    takePictureFront.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(takePictureFront, SHOP_CAMERA);
                }
            } else {
                takePictureFront = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureFront.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (camera_type.equalsIgnoreCase("selfie")) {
                    takePictureFront.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    takePictureFront.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_BACK);
                }
                takePictureFront.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(takePictureFront, SHOP_CAMERA);
            }

            // Replaces the VM policy with an empty one, which turns off StrictMode's file URI
            // exposure check for the rest of the process.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    /**
     * Chooses a video screen in the same way: the Camera2-based VideoActivity from API 24,
     * VideoActivityForCamera1 below that, and the system video recorder once errorCount reaches 2.
     */
    private void openVideo() {
        MediaLib_Logger.debugLog(TAG, "openVideo");
        try {
            Intent takePictureFront;

            if (errorCount < 2) {
                if (Build.VERSION.SDK_INT >= 24) {
                    takePictureFront = new Intent(this, VideoActivity.class);
                    if (camera_type.equalsIgnoreCase("selfie")) {
                        takePictureFront.putExtra("camera_type", "selfie");
                    } else {
                        takePictureFront.putExtra("camera_type", "back");
                    }

                    try {
                        if (videoSettingsFlag) {
                            // The "video_settings" value goes on as its raw JSON string for the
                            // video screen to parse.
                            takePictureFront.putExtra("video_settings", jsonObject.optString("video_settings"));
                        }
                    } catch (Exception e) {
                        MediaLib_Logger.debugLog(TAG, "error fetching video_settings json");
                        MediaLib_Logger.errorLog(TAG, e);
                    }

                    takePictureFront.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureFront.putExtra("filepath", filepath);
                    takePictureFront.putExtra("tag", tagFromJson);
                    startActivityForResult(takePictureFront, SHOP_CAMERA);
                } else {
                    takePictureFront = new Intent(this, VideoActivityForCamera1.class);
                    if (camera_type.equalsIgnoreCase("selfie")) {
                        takePictureFront.putExtra("camera_type", "selfie");
                    } else {
                        takePictureFront.putExtra("camera_type", "back");
                    }

                    try {
                        if (videoSettingsFlag && jsonObject.has("video_settings"))
                            takePictureFront.putExtra("video_settings", jsonObject.optString("video_settings"));
                    } catch (Exception e) {
                        MediaLib_Logger.debugLog(TAG, "error fetching video_settings json");
                        MediaLib_Logger.errorLog(TAG, e);
                    }


                    takePictureFront.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureFront.putExtra("filepath", filepath);
                    takePictureFront.putExtra("tag", tagFromJson);
                    startActivityForResult(takePictureFront, SHOP_CAMERA);
                }
            } else {
                takePictureFront = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureFront.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (camera_type.equalsIgnoreCase("selfie")) {
                    takePictureFront.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    takePictureFront.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_BACK);
                }

                // The system recorder is capped at 150 seconds and writes to outputFileUri.
                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 150);
                videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(videoIntent, SHOP_CAMERA);
            }

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    /**
     * Handles results from both the capture screens and the editor. Android delivers this before
     * onResume, so the flag set here decides what onResume does next. A photo with an edit key
     * goes to the editor from onResume; when the editor returns RESULT_OK, editflag is already
     * false and onResume returns the result. Any other result code, including a cancelled editor,
     * ends with RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MediaLib_Logger.debugLog(TAG, "inside onActivityResult : requestCode: " + requestCode + ", resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        try {

            if (resultCode == RESULT_OK) {
                // A success clears the stored failure count, so the next capture for this tag uses
                // the built-in screens again.
                resetErrorCount();
                isImageCaptured = true;

                String pathName = outputFileUri.getPath();
                MediaLib_Logger.debugLog(TAG, "Path=" + pathName);

                // Video has no edit step, so it returns here without waiting for onResume.
                if (captureType.equalsIgnoreCase("video")) {
                    returnResultOK();
                }
            } else {
                returnResultNotOK();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MediaLib_Logger.errorLog(TAG, e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaLib_Logger.debugLog(TAG, "in onDestroy");
    }

    /**
     * Hands back the caller's own JSON unchanged; the captured media lives at the filepath the
     * caller supplied.
     */
    void returnResultOK() {
        try {
            MediaLib_Logger.debugLog(TAG, " returnResultOK");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("dataJson", jsonObject.toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    void returnResultNotOK() {
        try {
            MediaLib_Logger.debugLog(TAG, "returnResultNotOK");
            // Set before finish(), so an onResume that still runs does not relaunch capture.
            resultCanceled = true;

            Intent returnIntent = new Intent();
            returnIntent.putExtra("dataJson", jsonObject.toString());
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    void resetErrorCount() {
        MediaLib_Logger.debugLog(TAG, "in resetErrorCount()");
        // Written as the string "0" to match the Integer.parseInt in takePictureShop.
        ContextCommons_imglib.storeIntoSharedPrefs(this, tagFromJson, "0");
    }

    /**
     * Runs at first start and again after each permission dialog, settings visit and returned
     * activity, so it acts as the step machine: capture, then the optional edit, then return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (activityCalledTwice) return;

            MediaLib_Logger.debugLog(TAG, "inside onResume");

            // permissionCheck is only called when no cancel result has been sent; if it returns
            // false, nothing more happens until the next resume.
            if (!resultCanceled && permissionCheck()) {
                if (!(isImageCaptured)) {
                    takePictureShop();
                } else {
                    // The editor runs only for "camera" or "edit_only", only when an "edit" key
                    // was given, and only with a non-empty output path.
                    if ((captureType.equalsIgnoreCase("camera") || captureType.equalsIgnoreCase("edit_only")) && editflag &&
                            !(outputFileUri == null || outputFileUri.getPath() == null || outputFileUri.getPath().length() <= 0)) {
                        editflag = false;
                        Intent editIntent = new Intent(this, EditImageActivity.class);
                        editIntent.putExtra("filepath", filepath);
                        editIntent.putExtra("editDataJson", jsonObject.optString("edit", ""));
                        // viewmode is passed as the string "false", not as a boolean extra.
                        editIntent.putExtra("viewmode", "false");
                        // The editor reports under SHOP_CAMERA, so its result takes the same path
                        // through onActivityResult as a capture.
                        startActivityForResult(editIntent, SHOP_CAMERA);
                    } else {
                        // Reached for video results, once editing is done, or when no edit was
                        // asked for; an empty URI path ends with RESULT_CANCELED.
                        if (!(outputFileUri == null || outputFileUri.getPath() == null || outputFileUri.getPath().length() <= 0)) {
                            returnResultOK();
                        } else returnResultNotOK();
                    }
                }
            }
        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaLib_Logger.debugLog(TAG, "in onPause()");
    }

    /**
     * Stores each value as a JSON string made by Gson; if conversion fails, the empty-string
     * defaults are stored instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!activityCalledTwice) {
            try {
                MediaLib_Logger.debugLog(TAG, "inside onSaveInstanceState");
                String camera1Path = "";
                String isImageCaptured_ = "";
                String editflag_ = "";
                try {
                    try {
                        Gson gson = new Gson();
                        if (outputFileUri != null) {
                            // The whole URI is saved, as a JSON string, and it is read back
                            // with Uri.parse in onCreate.
                            camera1Path = gson.toJson(outputFileUri.toString(), new TypeToken<String>() {
                            }.getType());
                            MediaLib_Logger.debugLog(TAG, "Gsonjson of camera1Path : " + camera1Path);
                        }
                        isImageCaptured_ = gson.toJson(isImageCaptured, new TypeToken<Boolean>() {
                        }.getType());
                        MediaLib_Logger.debugLog(TAG, "Gsonjson of isImageCaptured_ : " + isImageCaptured_);
                        editflag_ = gson.toJson(editflag, new TypeToken<Boolean>() {
                        }.getType());
                        MediaLib_Logger.debugLog(TAG, "Gsonjson of editflag_ : " + editflag_);
                    } catch (Exception e) {
                        MediaLib_Logger.errorLog(TAG, e);
                    }
                    // The capture type is written, but onCreate takes it from the intent JSON
                    // again.
                    newBundy.putString("capture_type", captureType);
                    newBundy.putString("camera1path", camera1Path);
                    newBundy.putString("editflag", editflag_);
                    newBundy.putString("capture_done", isImageCaptured_);
                    outState.putBundle("newBundy", newBundy);
                } catch (Exception e) {
                    e.printStackTrace();
                    MediaLib_Logger.errorLog(TAG, e);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MediaLib_Logger.errorLog(TAG, e);
            }
        }
        // Called whether or not the instance was a repeat launch, so the framework still saves its
        // own view state.
        super.onSaveInstanceState(outState);
    }

    private void openDigitalSignaturePage() {
    }
}

/*
 * Shows a grid of photos stored for one record and lets the user add photos (at most 10 per
 * record) and a video through CaptureImageActivity, then saves a metadata row for each capture.
 * onCreate reads the record's id, tag, title, creation value and coordinates from the "data" JSON
 * extra and wires the buttons. A button goes through checkForCameraPermissions, then openCamera,
 * which needs automatic device time, and launches capture with request code 0 for photos or 100
 * for video. onActivityResult processes the returned file and hands a field map to savingMetaData,
 * which inserts a row or updates the row with the same tag. onResume reloads the grid from the
 * database; the static cameraImageFileUri carries the capture file between launch and result.
 */
package com.jaltara.gavi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.synenix.media_capture_and_editor.CaptureImageActivity;
import com.synenix.media_capture_and_editor.Commons_imglib;
import com.synenix.media_capture_and_editor.MediaLib_Logger;
import com.jaltara.gavi.entities.LocationEntity;
import com.jaltara.gavi.entities.Metadata_Entity;
import com.jaltara.gavi.location.LocationCaptureTask;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.queries.UpdateQueries;
import com.jaltara.gavi.tables.METADATA_TBL;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipleImageCaptureGridView extends AppCompatActivity

{
    private static final String TAG = MultipleImageCaptureGridView.class.getSimpleName();
    GridView gridview;
    GridviewAdapter adapter;
    private Uri outputFileUri;
    /**
     * File handed to the capture screen; onActivityResult reads its path for both photo and video
     * results. It is static, so every instance shares it, and onSaveInstanceState/onCreate carry
     * it across activity re-creation.
     */
    private static Uri cameraImageFileUri;
    private Context context;
    /**
     * Tag prefix from the launch JSON: it filters the rows shown in the grid, and new photo rows
     * are tagged tag_value + "_" + count.
     */
    String tag_value = "";
    String title = "";
    /**
     * Backing list of the grid adapter; onResume clears and refills this same list, so an adapter
     * built over it sees the new paths.
     */
    ArrayList<String> filepaths = new ArrayList<>();
    /**
     * Launch payload; it stays an empty object when the intent has no "data" extra, so every opt
     * read below falls back to its default.
     */
    JSONObject jsonObject = new JSONObject();
    /**
     * Coordinates copied into every saved row; set from the launch JSON and replaced when
     * captureLocation gets a fix.
     */
    public LocationEntity locationEntity = new LocationEntity();
    /**
     * data_id and created, together with a tag, select the metadata rows in the queries of this
     * class.
     */
    private String data_id = "";
    private String location = "";
    private String sub_location = "";
    private String created = "";

    /**
     * Saves the capture file URI as text so that, when the capture screen returns to a re-created
     * activity, onCreate can parse it back before onActivityResult reads it.
     */
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "in onsaveInstance");
        try {
            outState.putString("path", String.valueOf(cameraImageFileUri));
            outState.putString("json", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    // loading metadata from database
    protected void onResume() {
        // Reloads on every resume, so a photo saved in onActivityResult appears once the capture
        // screen closes; onActivityResult also calls this directly.
        super.onResume();
        Logger.d(TAG, "in onresume");
        try {
            ArrayList<Metadata_Entity> metadataFromDataIdFilterTagAndDate =
                    SelectQueries.getMetadataFromDataIdFilterTagAndDate(this, data_id, tag_value, created);
            filepaths.clear();
            for (Metadata_Entity metadata_entity : metadataFromDataIdFilterTagAndDate) {
                filepaths.add(metadata_entity.PATH);
            }
            // With no adapter held, a new one is attached over filepaths; otherwise the held
            // adapter is told its data changed.
            if (adapter == null) {
                gridview.setAdapter(new GridviewAdapter(this, filepaths));
            } else {
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }

            // The video note is shown when any video row exists for this record and created value;
            // nothing here hides it again.
            if (SelectQueries.getMetadataFromDataIdFilterTagAndDate(this, data_id, "video", created).size() > 0) {
                findViewById(R.id.txt_video_note).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_image_capture_grid_view);
        Logger.d(TAG, "in oncreate");
        context = this;
        try {
            //getting json data from the intent

            if (getIntent() != null) {
                // Without a "data" extra, all fields below are filled from the empty object and
                // end up as empty text.
                if (getIntent().hasExtra("data")) {
                    jsonObject = new JSONObject(String.valueOf(getIntent().getStringExtra("data")));
                }
                tag_value = jsonObject.optString("tag_value", "");
                title = jsonObject.optString("title", "");
                locationEntity = new LocationEntity();
                locationEntity.lat = jsonObject.optString("lat");
                locationEntity.lon = jsonObject.optString("lon");
                locationEntity.acc = jsonObject.optString("acc");
                //seting up the decimal format for latitude and longitue
                try {
                    // Up to seven fractional digits, rounded toward positive infinity, with US
                    // symbols so the separator is always '.'. Example: 12.34567891 becomes
                    // "12.345679" and -76.12345678 becomes "-76.1234567".
                    DecimalFormat df = new DecimalFormat("#.#######", new DecimalFormatSymbols(Locale.US));
                    df.setRoundingMode(RoundingMode.CEILING);
                    // optDouble returns NaN for a missing key; such a value keeps the empty text
                    // read above rather than the NaN symbol.
                    Double Lat = jsonObject.optDouble("lat");
                    Double Lon = jsonObject.optDouble("lon");
                    Double acc = jsonObject.optDouble("acc");
                    if (!Lat.isNaN()) locationEntity.lat = df.format(Lat);
                    if (!Lon.isNaN()) locationEntity.lon = df.format(Lon);
                    if (!acc.isNaN()) locationEntity.acc = df.format(acc);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // optString returns an empty string for a missing key, so these filters are never
                // null.
                data_id = jsonObject.optString("data_id");
                location = jsonObject.optString("location");
                sub_location = jsonObject.optString("sub_location");
                created = jsonObject.optString("created");
            }
        } catch (Exception e) {
            // A parsing failure is only logged and setup continues; onCreate returns early only if
            // the logging itself throws.
            try {
                Logger.e(TAG, e);
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            if (savedInstanceState != null) {
                try {
                    // Restores the capture file so a photo or video result that arrives after
                    // re-creation still has a path to read.
                    cameraImageFileUri = Uri.parse(savedInstanceState.getString("path"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //setting the action bar title and showing the home button
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title + "");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }
            // onResume uses this view, and it runs after onCreate, so it must be assigned here.
            gridview = (GridView) findViewById(R.id.customgrid);

            // add new photo Button
            findViewById(R.id.addimage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The limit counts rows with the same data_id, tag and created filter that
                    // fill the grid.
                    if (SelectQueries.getMetadataFromDataIdFilterTagAndDate(context, data_id, tag_value, created).size() < 10) {
                        // viewId 0 becomes the request code of the photo capture, matching the
                        // requestCode == 0 branch of onActivityResult.
                        checkForCameraPermissions(context, 0, "back", "image");
                    } else {
                        Toast.makeText(context, "You can add upto 10 Photos", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // add new  Video button
            findViewById(R.id.addVideo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "mp4" selects the video branch of openCamera; that branch starts capture
                    // through captureVideo, which always uses request code 100.
                    checkForCameraPermissions(context, 100, "back", "mp4");
                }
            });

            // Open clicked Video
            findViewById(R.id.txt_video_note).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // open clicked video
    private void openVideo() {
        // Opens the row tagged video_n, where n is the count of all video rows for this record
        // (any creation value) minus one, searched among rows matching the current created value.
        // Example: 3 video rows means "video_2" is looked for; with no match the path stays empty
        // and nothing opens.
        String path = "";
        ArrayList<Metadata_Entity> metadataFromDataIdFilterTagAndDate = SelectQueries.getMetadataFromDataIdFilterTagAndDate(context, data_id, "video", created);
        int lastVideoIndex = SelectQueries.getMetadataFromDataIdFilterTag(context, data_id, "video").size() - 1;
        for (int k = 0; k < metadataFromDataIdFilterTagAndDate.size(); k++) {
            if (metadataFromDataIdFilterTagAndDate.get(k).TAG.equalsIgnoreCase("video_" + lastVideoIndex)) {
                path = metadataFromDataIdFilterTagAndDate.get(k).PATH;
                break;
            }
        }
        if (!path.equalsIgnoreCase("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The stored path is a bare file path; the viewer gets it as a content URI of the
            // app's FileProvider, with a read grant.
            intent.setDataAndType(FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", new File(path)), "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, marking it handled; only the home button does anything,
        // through onBackPressed.
        Log.d(TAG, "inside onOptionsItemSelected");
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.d(TAG, "in onBackPressed");
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 0 is a photo, 100 a video; any other code or a non-OK result is only
        // logged.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "in onactivityresult");
        try {
            if (resultCode == RESULT_OK && requestCode == 0) {
                Logger.d(TAG, "resultcode is ok");
                try {
                    //creating bitmap image of captured image
                    String imgPath = cameraImageFileUri.getPath();
                    Logger.d(TAG, "imgPath=" + imgPath);
                    // Width and height settings are parsed as int; a non-numeric setting throws,
                    // the inner catch logs it, and no metadata row is saved for this photo.
                    Commons_imglib.decodeFile(imgPath,
                            Integer.parseInt(SelectQueries.getSetting(context, Settings.IMG_WIDTH)),
                            Integer.parseInt(SelectQueries.getSetting(context, Settings.IMG_HEIGHT)));

                    // Current time truncated to whole seconds, for example 12345 ms becomes 12000
                    // ms, so the date and time texts below share one instant.
                    Long time = (int) (System.currentTimeMillis() / 1000) * 1000L;

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                    String formateddate = sdf.format(new Date(time));

                    String formatedTime = SimpleDateFormat.getTimeInstance().format(new java.util.Date(time));
                    String location = "";
                    // The coordinate line is filled only when both latitude and longitude are
                    // non-empty; otherwise it stays empty.
                    if (locationEntity.lat.length() > 0 && locationEntity.lon.length() > 0) {

                        location = "Lat: " + locationEntity.lat + " Lng: " + locationEntity.lon;
                    }

                    // Four text lines: user id setting, location | sub_location, coordinates, and
                    // date with time; the first two and the last two go in separate arrays.
                    String line1 = SelectQueries.getSetting(this, Settings.USER_ID);
                    String line2 = this.location + " | " + sub_location;
                    String line3 = location;
                    String line4 = "Time: " + formateddate + " " + formatedTime;
                    if (Commons.embedAdditionalInfo(context, imgPath, new String[]{line1, line2}, new String[]{line3, line4},
                            Integer.parseInt(SelectQueries.getSetting(context, Settings.IMG_WIDTH)),
                            Integer.parseInt(SelectQueries.getSetting(context, Settings.IMG_HEIGHT)))) {
                        // Refreshes the grid when embedding reports success; the metadata row is
                        // saved below either way.
                        onResume();
                    }

                    HashMap<String, String> metadata_list = new HashMap<>();
                    // Tag is tag_value plus the number of rows for this record and tag across all
                    // creation values; with tag_value "site" and 2 such rows it becomes "site_2".
                    metadata_list.put(METADATA_TBL.TAG,
                            tag_value + "_" + SelectQueries.getMetadataFromDataIdFilterTag(this, data_id, tag_value).size());
                    metadata_list.put(METADATA_TBL.VIEWID, String.valueOf(-1));
                    metadata_list.put(METADATA_TBL.DATA_ID, data_id);
                    metadata_list.put(METADATA_TBL.PATH, cameraImageFileUri.getPath());

                    if (locationEntity != null && locationEntity.lat != null) {
                        metadata_list.put(METADATA_TBL.LAT, locationEntity.lat);
                        metadata_list.put(METADATA_TBL.LNG, locationEntity.lon);
                        metadata_list.put(METADATA_TBL.ACCURACY, locationEntity.acc);

                    } else {
                        Logger.d(TAG, "LOCATION IS NULL");
                    }

                    // Row creation time in epoch seconds, separate from the created filter read
                    // from the launch JSON.
                    metadata_list.put(METADATA_TBL.CREATED, String.valueOf(System.currentTimeMillis() / 1000));
                    metadata_list.put(METADATA_TBL.STATUS, "OPEN");

                    // saving metadata to table
                    savingMetaData(this, metadata_list);
                    Logger.d(TAG, "saving metadata");
                    Logger.d(TAG, "metadata values = " + metadata_list);
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            } else if (resultCode == RESULT_OK && requestCode == 100) {
                Logger.d(TAG, "resultcode is ok");
                // Counts all video rows for the record; when one already matches the current
                // created value, the count drops by one so the tag equals the one openVideo looks
                // for. Example: 2 video rows with one matching gives "video_1", and savingMetaData
                // updates that row instead of inserting.
                int videoCount = SelectQueries.getMetadataFromDataIdFilterTag(this, data_id, "video").size();
                if (SelectQueries.getMetadataFromDataIdFilterTagAndDate(this, data_id, "video", created).size() > 0)
                    videoCount = videoCount - 1;
                HashMap<String, String> metadata_list = new HashMap<>();
                metadata_list.put(METADATA_TBL.TAG, "video" + "_" + videoCount);
                metadata_list.put(METADATA_TBL.VIEWID, String.valueOf(-1));
                metadata_list.put(METADATA_TBL.DATA_ID, data_id);
                metadata_list.put(METADATA_TBL.PATH, cameraImageFileUri.getPath());
                if (locationEntity != null && locationEntity.lat != null) {
                    metadata_list.put(METADATA_TBL.LAT, locationEntity.lat);
                    metadata_list.put(METADATA_TBL.LNG, locationEntity.lon);
                    metadata_list.put(METADATA_TBL.ACCURACY, locationEntity.acc);

                } else {
                    Logger.d(TAG, "LOCATION IS NULL");
                }

                metadata_list.put(METADATA_TBL.CREATED, String.valueOf(System.currentTimeMillis() / 1000));
                metadata_list.put(METADATA_TBL.STATUS, "OPEN");
                savingMetaData(this, metadata_list);
                findViewById(R.id.txt_video_note).setVisibility(View.VISIBLE);
            } else {
                Logger.d(TAG, "resultcode is no RESULT_OK");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // inserts the metadata row, or updates the existing row with the same tag
    void savingMetaData(Context context, HashMap<String, String> metadata_list) {
        Log.d(TAG, "in savingMetaData()");
        try {
            ContentValues cv = new ContentValues();
            cv.put(METADATA_TBL.TAG, metadata_list.get(METADATA_TBL.TAG));
            cv.put(METADATA_TBL.VIEWID, metadata_list.get(METADATA_TBL.VIEWID));
            cv.put(METADATA_TBL.PATH, metadata_list.get(METADATA_TBL.PATH));
            cv.put(METADATA_TBL.LAT, metadata_list.get(METADATA_TBL.LAT));
            cv.put(METADATA_TBL.LNG, metadata_list.get(METADATA_TBL.LNG));
            cv.put(METADATA_TBL.ACCURACY, metadata_list.get(METADATA_TBL.ACCURACY));
            cv.put(METADATA_TBL.CREATED, metadata_list.get(METADATA_TBL.CREATED));
            cv.put(METADATA_TBL.STATUS, metadata_list.get(METADATA_TBL.STATUS));
            cv.put(METADATA_TBL.DATA_SERVER_ID, "");
            if (context != null) {
                ArrayList<Metadata_Entity> metadataFromDataId = SelectQueries.getMetadataFromDataId(context, data_id);
                boolean exists = false;
                int index = 0;
                for (int k = 0; k < metadataFromDataId.size(); k++) {
                    if (metadataFromDataId.get(k).TAG.equalsIgnoreCase(cv.getAsString(METADATA_TBL.TAG))) {
                        exists = true;
                        index = k;
                        break;
                    }
                }
                Log.d(TAG, "saving metadata");
                Log.d(TAG, "METADATA-Values: " + cv);
                if (!exists) {
                    // DATA_ID is added only on insert; an update keeps the row's existing record
                    // id.
                    cv.put(METADATA_TBL.DATA_ID, data_id);
                    if (InsertQueries.insertdata(context, Constants.TB2_METADATA, cv) > 0) {
                        Log.d(TAG, "metadata inserted successfully");
                    }
                } else {
                    if (UpdateQueries.updateMetaDataTBL(context, cv, metadataFromDataId.get(index).ID) > 0) {
                        Log.d(TAG, "metadata updated successfully");
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            Log.d(TAG, "Error in savingMetaData()");
            Log.e(TAG, String.valueOf(e));
        }
    }

    // asks the user to set the device date to automatic
    void alert() {
        // Shown by openCamera when automatic device time is off, in place of starting a capture.
        Logger.d(TAG, "alert");
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("Your device date has changed. Please set your device date to Automatic");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Go to Setting", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });
        alertDialog.show();

        alertDialog.show();
    }

    // to check for camera permission
    public void checkForCameraPermissions(Context context, int viewId, String camera_type, String capture_type) {

        Logger.d(TAG, "in checkForCameraPermissions");
        try {
            if (camera_type == null)
                camera_type = "backCamera";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                try {
                    // A context that is not an Activity throws ClassCastException here, which is
                    // logged and no capture starts.
                    Activity activity = (Activity) context;
                    int cameraPermission = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CAMERA);
                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        //Request permission
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                1);
                    } else {
                        int sdcardWritePermission = ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (sdcardWritePermission != PackageManager.PERMISSION_GRANTED) {
                            //Request permission
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        } else {
                            openCamera(context, viewId, camera_type, capture_type);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            } else {
                openCamera(context, viewId, camera_type, capture_type);
            }

        } catch (Exception e) {
            Logger.e(TAG, e);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Logger.d(TAG, "onRequestPermissionsResult");
        // Handles only request code 1, used for both the camera and storage requests; any result
        // other than a single grant shows a dialog that opens this app's system settings page.
        switch (requestCode) {
            case 1:
                if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setMessage("For " + getResources().getString(R.string.app_name) + " to work properly you require Camera permission");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(i);
                        }
                    });
                    alertDialog.show();
                }
                break;
        }
    }

    // to capture video Intent
    void captureVideo(Activity activity, File file, int viewId) {
        // The file becomes the shared capture URI before launch, so the result branch for code 100
        // saves its path. The VIDEO_SETTINGS_2 setting must parse as JSON; if it does not, the
        // JSONException is logged and no capture starts.
        Logger.d(TAG, "captureVideo");
        try {

            cameraImageFileUri = Uri.fromFile(file);

            JSONObject videoJsonObject = new JSONObject(SelectQueries.getSetting(this, Settings.VIDEO_SETTINGS_2));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("filepath", file.getAbsolutePath());
            jsonObject.put("capture_type", "video");
            jsonObject.put("viewid", viewId);
            jsonObject.put("camera_type", "back");
            // Tag sent to the capture screen is video_ plus the current count of video rows for
            // this record.
            jsonObject.put("tag", "video" + "_" + SelectQueries.getMetadataFromDataIdFilterTag(this, data_id, "video").size());
            jsonObject.put("capture_done", false);
            jsonObject.put("video_settings", videoJsonObject);
            Intent intent = new Intent(context, CaptureImageActivity.class);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("dataJson", jsonObject.toString());
            startActivityForResult(intent, 100);

        } catch (JSONException e) {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    // to check for Automatic time setting exist
    public static boolean isTimeAutomatic(Context c) {
        // Reads the global setting from API 17 and the system setting before it; an unset value
        // defaults to 0, meaning not automatic.
        Logger.d(TAG, "isTimeAutomatic");
        if (Build.VERSION.SDK_INT >= 17) {
            return android.provider.Settings.Global.getInt(c.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return android.provider.Settings.System.getInt(c.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    //open Camera Intent
    public void openCamera(Context context, int viewId, String camera_type, String capture_type) {
        Logger.d(TAG, "in openCamera");
        try {
            // Capture is allowed only with automatic device time; otherwise the alert dialog is
            // shown.
            boolean isTimeAutomatic = isTimeAutomatic(getBaseContext());
            if (isTimeAutomatic) {
                File file;
                if (capture_type.equalsIgnoreCase("mp4")) {
                    // If no output file can be created, nothing is launched and no message is
                    // shown.
                    file = Commons.getOutputMediaFile("mp4");
                    if (file != null)
                        captureVideo(this, file, -1);
                } else {
                    file = Commons.getOutputMediaFile();
                    if (context != null && file != null) {

                        // Set before the launch so onActivityResult can read the photo path for
                        // this capture.
                        cameraImageFileUri = Uri.fromFile(file.getAbsoluteFile());

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("filepath", file.getAbsolutePath());
                        jsonObject.put("capture_type", "camera");
                        jsonObject.put("viewid", viewId);
                        jsonObject.put("camera_type", "back");
                        jsonObject.put("tag", "");
                        jsonObject.put("capture_done", false);
                        jsonObject.put("cam_orientation", "landscape");
                        Intent intent = new Intent(context, CaptureImageActivity.class);
                        intent.putExtra("dataJson", jsonObject.toString());
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        ((Activity) context).startActivityForResult(intent, viewId);
                    }
                }
            } else {
                alert();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    //camera type identifier
    public static int getCameraFacing(String camera_type) {
        // For "selfie" the result is the index of the first front camera; for any other type, or
        // if none is found, it stays CAMERA_FACING_BACK. A null type throws inside the try, is
        // logged, and also yields that default.
        int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            if (camera_type.equalsIgnoreCase("selfie")) {
                int numberOfCams = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCams; i++) {
                    Camera.CameraInfo camInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, camInfo);
                    if (Camera.CameraInfo.CAMERA_FACING_FRONT == camInfo.facing) {
                        mCameraFacing = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return mCameraFacing;
    }

    //capturing location through the location listener
    void captureLocation() {
        try {
            // A null LocationManager counts as GPS enabled, so the task is still started.
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = true;
            if (lm != null)
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps_enabled) {
                buildAlertMessageNoGps(this);
            } else {
                new LocationCaptureTask(getBaseContext()) {
                    @Override
                    protected void preExecution() {
                    }

                    @Override
                    protected void afterExecution(String lat, String lon, String acc, int index) {
                        Log.d(TAG, "Lat =" + lat + " Lon =" + lon);
                        // The fix replaces locationEntity, so only captures saved after this
                        // callback get the new coordinates.
                        locationEntity = new LocationEntity();
                        locationEntity.lat = lat;
                        locationEntity.lon = lon;
                        locationEntity.acc = acc;
                    }
                }.execute();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    //to check for gps services
    private void buildAlertMessageNoGps(final ContextThemeWrapper contextThemeWrapper) {
        // The dialog cannot be dismissed by back; "Yes" opens the location settings screen and
        // "No" closes the dialog and finishes this activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setMessage("Your GPS seems to be disabled, please enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        contextThemeWrapper.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}

/*
 * Loads the evidence task named by the start_id extra and, through the task's referenceId, its
 * campaign site, then fills the site labels. It asks for fine location before taking a fix. The
 * fix is kept in locationEntity, which openCaptureGrid and submit both read when pressed, so they
 * carry whatever it holds at that moment. Photos and video belong to the task through the triple
 * of start_id text, tag value and created text. submit checks for photos by that triple, writes
 * the status, fix and video to the task row, and uploads the re-read row through LoginAuditTask.
 */
package com.jaltara.gavi;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltara.gavi.entities.CampaignSiteDataEntity;
import com.jaltara.gavi.entities.LocationEntity;
import com.jaltara.gavi.entities.Metadata_Entity;
import com.jaltara.gavi.entities.StartDayEntity;
import com.jaltara.gavi.internetTask.LoginAuditTask;
import com.jaltara.gavi.location.LocationCaptureTask;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.queries.UpdateQueries;
import com.jaltara.gavi.tables.STARTDAY_TBL;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The site task screen: shows the evidence task start_id and its site, takes a location fix, opens
 * the capture grid for the task's photos and video, and submits the task with them.
 */
public class StartDayActivity extends AppCompatActivity {
    private static final String TAG = StartDayActivity.class.getSimpleName();
    /**
     * Tag under which the capture grid files the site photos; submit counts metadata with this tag
     * to decide whether any photos exist.
     */
    private static final String TAG_VALUE = "evidence_images";
    private Context context;
    private ProgressDialog dialog;
    private String campSiteId = "";
    private int startId;
    private StartDayEntity startDayEntity;
    private CampaignSiteDataEntity site;
    private LocationEntity locationEntity = new LocationEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_day);
        context = this;
        Logger.d(TAG, "inside onCreate");
        try {
            // campSiteId comes as the site's field_2 text, unlike the int campSiteId of the lists.
            campSiteId = getIntent().getStringExtra("campSiteId");
            // Becomes -1 when the extra is absent, and the lookup below then runs with -1.
            startId = getIntent().getIntExtra("start_id", -1);
            startDayEntity = SelectQueries.getStartDayElementsByStartId(this, startId);
            // The site is found through the task's referenceId, not through campSiteId.
            site = SelectQueries.getCampaignSiteDataById(this, 0, startDayEntity.referenceId);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Appending "" turns a null extra into the text "null" for the title.
                getSupportActionBar().setTitle(campSiteId + "");
            }
            ((TextView) findViewById(R.id.text_location)).setText("Location: " + site.location);
            ((TextView) findViewById(R.id.text_sub_location)).setText("Sub Location: " + site.sub_location);
            ((TextView) findViewById(R.id.text_media_type)).setText("Media Type: " + site.media_type);
            ((TextView) findViewById(R.id.text_size)).setText("Size (W x H): " + site.width + "*" + site.height);
            findViewById(R.id.btn_capture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCaptureGrid();
                }
            });
            findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        } catch (Exception e) {
            // A failure while loading the task or the views is only logged; the return also skips
            // the location request below.
            Logger.e(TAG, e);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            captureLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single granted result starts the fix; a denial leaves locationEntity untouched
        // and shows no message.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            captureLocation();
        }
    }

    void captureLocation() {
        new LocationCaptureTask(getBaseContext()) {
            @Override
            protected void preExecution() {
            }

            @Override
            protected void afterExecution(String lat, String lon, String acc, int index) {
                Logger.d(TAG, "Lat =" + lat + " Lon =" + lon + " Acc =" + acc);
                // With no fix, LocationCaptureTask passes empty strings, so the stored lat, lon
                // and acc become "".
                locationEntity.lat = lat;
                locationEntity.lon = lon;
                locationEntity.acc = acc;
                ((TextView) findViewById(R.id.text_latlng)).setText("Lat: " + lat + " Lng: " + lon);
            }
        }.execute();
    }

    // the grid reads the photos and video of this task by data_id, tag_value and created
    void openCaptureGrid() {
        try {
            // Sent as one JSON string extra; data_id and created are String.valueOf of the ints,
            // the same text submit builds for its metadata queries.
            JSONObject data = new JSONObject();
            data.put("tag_value", TAG_VALUE);
            data.put("title", campSiteId);
            // The fix is read at the moment of the tap, so opening the grid before the fix arrives
            // passes the values held then.
            data.put("lat", locationEntity.lat);
            data.put("lon", locationEntity.lon);
            data.put("acc", locationEntity.acc);
            data.put("data_id", String.valueOf(startId));
            data.put("location", site.location);
            data.put("sub_location", site.sub_location);
            data.put("created", String.valueOf(startDayEntity.created));
            Intent intent = new Intent(context, MultipleImageCaptureGridView.class);
            intent.putExtra("data", data.toString());
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    // marks the task INPROGRESS with its fix and video, then uploads it with its photos
    void submit() {
        String dataId = String.valueOf(startId);
        String created = String.valueOf(startDayEntity.created);
        // The triple must match what openCaptureGrid sent. For start_id 42 and created 500, photos
        // are looked up under "42", "evidence_images" and "500".
        if (SelectQueries.getMetadataFromDataIdFilterTagAndDate(this, dataId, TAG_VALUE, created).size() == 0) {
            Toast.makeText(context, "Please capture the site photos", Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(STARTDAY_TBL.LATITUDE, locationEntity.lat);
        cv.put(STARTDAY_TBL.LONGITUDE, locationEntity.lon);
        // the upload tasks send ACCURACY as the task's video file
        ArrayList<Metadata_Entity> videos = SelectQueries.getMetadataFromDataIdFilterTagAndDate(this, dataId, "video", created);
        // When several videos exist, the last one in the returned list is used.
        if (videos.size() > 0) {
            cv.put(STARTDAY_TBL.ACCURACY, videos.get(videos.size() - 1).PATH);
        }
        cv.put(STARTDAY_TBL.STATUS, "INPROGRESS");
        // The row is updated before any upload starts, so the status and fix are in the database
        // whatever the upload's outcome.
        UpdateQueries.updateDataTBL(this, cv, dataId);

        ArrayList<StartDayEntity> list = new ArrayList<>();
        // Re-read after the update, so the upload sends the just-written fix, video and status
        // rather than the copy loaded in onCreate.
        list.add(SelectQueries.getStartDayElementsByStartId(this, startId));
        dialog = new ProgressDialog(this);
        dialog.setMessage("Uploading data....");
        // Not cancelable, so the screen stays blocked until one of the two callbacks dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        new LoginAuditTask(getBaseContext(), list) {
            @Override
            protected void afterExecution(Boolean uploaded) {
                dialog.dismiss();
                Toast.makeText(context, "Data uploaded successfully", Toast.LENGTH_LONG).show();
                // On success the screen closes; on failure it stays open and only the log records
                // why.
                finish();
            }

            // the task stays INPROGRESS for Pending Uploads
            @Override
            protected void notUploaded(String errCode, String errMsg) {
                Logger.d(TAG, "notUploaded errCode=" + errCode + " errMsg=" + errMsg);
                dialog.dismiss();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen; returning true marks every menu item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}

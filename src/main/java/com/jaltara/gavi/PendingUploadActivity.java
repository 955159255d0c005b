/*
 * Reads this device's pending startDay records into pendingList and builds one display string per
 * record into rows, which feeds an ArrayAdapter. The upload button starts a chain in which each
 * task's callback starts the next, so uploads run one after another, never in parallel. The
 * failures map outlives each reload, so a record's last error stays on its row while it is still
 * pending.
 */
package com.jaltara.gavi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltara.gavi.entities.CampaignSiteDataEntity;
import com.jaltara.gavi.entities.StartDayEntity;
import com.jaltara.gavi.internetTask.LoginAuditTask;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.SelectQueries;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the records still waiting for upload (STATUS INPROGRESS) with their site, and uploads them
 * one record per LoginAuditTask, so that each record's own metadata is uploaded with it. Uploaded
 * records leave the list; a failed one stays, showing the task's message.
 */
public class PendingUploadActivity extends AppCompatActivity {
    private static final String TAG = PendingUploadActivity.class.getSimpleName();
    /**
     * Replaced whole by populateList; the upload chain reloads it only after its last index, so
     * the indices it walks stay valid for the whole run.
     */
    private ArrayList<StartDayEntity> pendingList = new ArrayList<>();
    /**
     * The adapter wraps this same list, so it is cleared and refilled in place, never replaced,
     * and notifyDataSetChanged redraws it.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    /**
     * START_ID -> message of the last failed upload of that record.
     */
    private final HashMap<Integer, String> failures = new HashMap<>();
    private ArrayAdapter<String> adapter;
    private Button btnUpload;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "inside onCreate");
        setContentView(R.layout.activity_pending_upload);
        ListView listView = findViewById(R.id.list_pending);
        // Shown by the ListView in place of the rows whenever rows is empty.
        listView.setEmptyView(findViewById(R.id.txt_no_pending));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        btnUpload = findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable; only the end of the upload chain dismisses it.
                dialog = ProgressDialog.show(PendingUploadActivity.this, "", "Uploading....", true, false);
                upload(0);
            }
        });
        populateList();
    }

    private void populateList() {
        String deviceId = SelectQueries.getSetting(this, Settings.DEVICE_ID);
        pendingList = SelectQueries.getStartDayPendingUploads(this, deviceId, "startDay");
        rows.clear();
        for (StartDayEntity entity : pendingList) {
            ArrayList<CampaignSiteDataEntity> site = SelectQueries.getCampLocationByRefId(this, entity.referenceId);
            // For a site at "Market Road" and a record of type startDay with dateId D1 this gives
            // "Market Road (startDay, D1)". With no matching site the text starts with the space:
            // " (startDay, D1)".
            String row = (site.isEmpty() ? "" : site.get(0).location) + " (" + entity.type + ", " + entity.dateId + ")";
            if (failures.containsKey(entity.startId)) {
                // The last failure message for the record goes on a second line of the same row.
                row += "\n" + failures.get(entity.startId);
            }
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        // Disabled with nothing pending, so the button is usable only when the list has records.
        btnUpload.setEnabled(!pendingList.isEmpty());
    }

    /**
     * Uploads record k, then goes on with k + 1 whatever the outcome; after the last one the list
     * is read again.
     */
    private void upload(final int k) {
        // Stepping past the end, including k = 0 on an empty list, ends the chain. The dialog
        // closes and the list is read again from the database, so the rows show what is still
        // pending and any kept failure messages.
        if (k >= pendingList.size()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            populateList();
            return;
        }
        // Captured before the task runs, so both callbacks key failures by the record this task
        // uploaded.
        final int startId = pendingList.get(k).startId;
        // A one-element list makes each LoginAuditTask report on this record alone.
        ArrayList<StartDayEntity> record = new ArrayList<>();
        record.add(pendingList.get(k));
        new LoginAuditTask(getBaseContext(), record) {
            @Override
            protected void afterExecution(Boolean uploaded) {
                Logger.d(TAG, "uploaded " + startId);
                // A success clears any message left from an earlier failed attempt of the same
                // record.
                failures.remove(startId);
                upload(k + 1);
            }

            @Override
            protected void notUploaded(String errCode, String errMsg) {
                Logger.d(TAG, "not uploaded " + startId + ": " + errCode + " " + errMsg);
                failures.put(startId, errMsg);
                upload(k + 1);
            }
        }.execute();
    }
}

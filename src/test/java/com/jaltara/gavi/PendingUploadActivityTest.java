/*
 * Drives the pending-upload screen under Robolectric against a fresh server and the record that
 * PendingRecords seeds. One test uploads successfully and empties the list. One has no active
 * network and leaves the record listed. One calls LoginAuditTask directly with a list whose first
 * entry names an unknown task. setUp builds the activity only after seeding, so the list is filled
 * from the seeded record.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.freshServer;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.jaltara.gavi.entities.StartDayEntity;
import com.jaltara.gavi.internetTask.LoginAuditTask;
import com.jaltara.gavi.queries.SelectQueries;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PendingUploadActivityTest {
    private StandInServer server;
    private Context app;
    private File photo;
    private PendingUploadActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        app = RuntimeEnvironment.getApplication();
        photo = PendingRecords.seed(app);
        activity = Robolectric.buildActivity(PendingUploadActivity.class).setup().get();
        list = activity.findViewById(R.id.list_pending);
    }

    /**
     * The row text is the adapter item's string form, and the tests match on its start or its
     * contents, for example a leading "FC Road".
     */
    private String row(int i) {
        return String.valueOf(list.getAdapter().getItem(i));
    }

    @Test
    public void uploadsThePendingRecordAndItLeavesTheList() throws Exception {
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(0), row(0).startsWith("FC Road"));
        activity.findViewById(R.id.btn_upload).performClick();
        // The upload finishes asynchronously, so the test waits for the list to empty before it
        // checks local status and the server's records.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("CLOSED", PendingRecords.status(app));
        assertEquals("collected", server.task(PendingRecords.START_ID).getString("type"));
        // siteUploads is keyed by task id, and image1 carries only the photo's file name, not the
        // absolute path stored locally.
        assertEquals(photo.getName(), server.siteUploads.get(PendingRecords.START_ID).get("image1"));
        assertEquals(1, server.metadata.size());
        assertEquals(photo.getName(), server.metadata.get(0).get("image"));
        assertEquals(String.valueOf(PendingRecords.START_ID), server.metadata.get(0).get("uuid"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_pending).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_upload).isEnabled());
    }

    @Test
    public void withoutNetworkTheRecordStaysListedWithTheTasksMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection, so the upload ends in
        // the error text that the row then shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_upload).performClick();
        waitUntil(() -> row(0).contains("Error sending Data"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("INPROGRESS", PendingRecords.status(app));
        assertTrue(server.siteUploads.isEmpty());
    }

    @Test
    public void aListWhoseFirstRecordIsRefusedIsNotReportedUploaded() throws Exception {
        StartDayEntity refused = SelectQueries.getStartDayElementsByStartId(app, PendingRecords.START_ID);
        // Changing startId on the first entity makes the server answer 404. The second lookup runs
        // after this change, so the list holds one refused entry followed by the real one.
        refused.startId = 9999; // no such task on the server
        StartDayEntity pending = SelectQueries.getStartDayElementsByStartId(app, PendingRecords.START_ID);
        final String[] outcome = {null};
        new LoginAuditTask(app, new ArrayList<>(Arrays.asList(refused, pending))) {
            @Override
            protected void afterExecution(Boolean uploaded) {
                outcome[0] = "uploaded";
            }

            @Override
            protected void notUploaded(String errCode, String errMsg) {
                outcome[0] = "not uploaded: " + errCode;
            }
        }.execute();
        waitUntil(() -> outcome[0] != null);
        // A single refusal makes the whole list count as not uploaded. Because siteUploads stays
        // empty, the valid second record was not sent either.
        assertEquals("not uploaded: 404", outcome[0]);
        assertTrue(server.siteUploads.isEmpty());
    }
}

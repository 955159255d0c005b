/*
 * Tests the screen that lists sites whose media are still unsubmitted. setUp logs in, opens the
 * dashboard, captures photos for tasks 5001 and 5002, opens the site list and presses the pending
 * alert's Submit. It then builds IncompleteDataListActivity from the intent that Submit started.
 * The controller is kept so tests can pause and resume the screen. submitted makes a task's server
 * record newer than its photos, which is how these tests mark the media as submitted.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.areas;
import static com.jaltara.gavi.AppTestSupport.capturedPhoto;
import static com.jaltara.gavi.AppTestSupport.loginWithPick;
import static com.jaltara.gavi.AppTestSupport.noonTimeZone;
import static com.jaltara.gavi.AppTestSupport.openDashboard;
import static com.jaltara.gavi.AppTestSupport.openSiteList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jaltara.gavi.queries.UpdateQueries;
import com.jaltara.gavi.tables.STARTDAY_TBL;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IncompleteDataListActivityTest {
    private Context app;

    @Rule
    public final TestRule noon = noonTimeZone();
    /**
     * Kept so tests can cycle the screen through pause and resume, after which it must show the
     * current set of sites.
     */
    private ActivityController<IncompleteDataListActivity> controller;

    /** Photos taken at FC Road (task 5001) and Karve Road (5002), and the pending alert's Submit. */
    @Before
    public void setUp() throws Exception {
        app = loginWithPick("Pune City", "ALL");
        openDashboard();
        capturedPhoto(app, 5001);
        capturedPhoto(app, 5002);
        CampaignSitesDataListActivity list = openSiteList(new Intent(app, CampaignSitesDataListActivity.class)
                .putExtra("type", "to_be_collected").putExtra("title", "Evidences To Be Collected").putExtra("village", ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The incomplete list is built from the intent the Submit started, so it receives the same
        // rows and title as the real flow.
        controller = Robolectric.buildActivity(IncompleteDataListActivity.class, shadowOf(list).getNextStartedActivity())
                .setup();
    }

    /** The server's task now dates from after its photos, as once they are submitted. */
    private void submitted(int startId) {
        ContentValues later = new ContentValues();
        // CREATED is stored in seconds: epoch millis divided by 1000 plus 60, so 1,000,000 ms
        // gives 1000 + 60 = 1060, one minute after photos taken now.
        later.put(STARTDAY_TBL.CREATED, System.currentTimeMillis() / 1000 + 60);
        // The task row is matched by its id given as text.
        UpdateQueries.updateStartDayTBL(app, later, String.valueOf(startId));
    }

    @Test
    public void listsTheSitesWithUnsubmittedMediaUntilNoneIsLeft() {
        assertEquals(Arrays.asList("FC Road", "Karve Road"), areas(controller.get()));
        submitted(5002);
        // After a pause and resume the screen recounts; with 5002 submitted, only FC Road remains.
        controller.pause().resume();
        assertEquals(Arrays.asList("FC Road"), areas(controller.get()));
        submitted(5001);
        controller.pause().resume();
        // Once no site has unsubmitted media, the screen finishes itself.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void rowsHiddenByASearchComeBackAfterAReturnToTheScreen() {
        EditText search = controller.get().findViewById(R.id.search_shop);
        // "festive" keeps only Karve Road.
        search.setText("festive");
        assertEquals(Arrays.asList("Karve Road"), areas(controller.get()));
        // After a return to the screen, clearing the search must show both rows again, so the rows
        // the search hid are still held for filtering.
        controller.pause().resume();
        search.setText("");
        assertEquals(Arrays.asList("FC Road", "Karve Road"), areas(controller.get()));
    }
}

/*
 * Tests the site list opened from the dashboard's first counter panel, for a login that picked
 * Pune City and the ALL campaign, under the noon time-zone rule. toBeCollected clicks the
 * dashboard panel and builds the list from the intent that click started. tap simulates a row
 * click through the adapter. One test covers row order, row colours, the search filter and the
 * task intent a row starts. The other shows that an unsubmitted photo raises a pending alert,
 * which blocks other rows and whose neutral button opens IncompleteDataListActivity.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.areas;
import static com.jaltara.gavi.AppTestSupport.capturedPhoto;
import static com.jaltara.gavi.AppTestSupport.loginWithPick;
import static com.jaltara.gavi.AppTestSupport.noonTimeZone;
import static com.jaltara.gavi.AppTestSupport.openDashboard;
import static com.jaltara.gavi.AppTestSupport.openSiteList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CampaignSitesDataListActivityTest {
    private Context app;

    /**
     * AppTestSupport's noon time-zone rule is applied around every test in this class.
     */
    @Rule
    public final TestRule noon = noonTimeZone();

    @Before
    public void setUp() throws Exception {
        app = loginWithPick("Pune City", "ALL");
    }

    /** The list the dashboard's first counter panel opens. */
    private CampaignSitesDataListActivity toBeCollected() throws Exception {
        OOHDashboardActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.ll_data_1).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The panel's intent must carry type "to_be_collected"; openSiteList then builds the list
        // activity from that same intent.
        assertEquals("to_be_collected", intent.getStringExtra("type"));
        return openSiteList(intent);
    }

    private static void tap(CampaignSitesDataListActivity list, int position) {
        ListView view = list.findViewById(R.id.list_view);
        // performItemClick needs a row view, so one is built from the adapter at the same
        // position; the position also serves as the row id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void aCounterPanelListsItsSitesForTheSavedCityAndCampaignAndTheSearchNarrowsIt() throws Exception {
        CampaignSitesDataListActivity list = toBeCollected();
        // areas reads the area names shown in the list; both sites of the picked city are
        // expected, in this order.
        assertEquals(Arrays.asList("FC Road", "Karve Road"), areas(list));
        ListView view = list.findViewById(R.id.list_view);
        // Row 0 must have the red_light background and row 1 the status_open background, so the
        // two sites are shown in different states.
        assertEquals(app.getResources().getColor(R.color.red_light),
                ((ColorDrawable) view.getAdapter().getView(0, null, view).getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.status_open),
                ((ColorDrawable) view.getAdapter().getView(1, null, view).getBackground()).getColor());

        EditText search = list.findViewById(R.id.search_shop);
        // The list narrows as the text changes: "festive" keeps only Karve Road, and clearing the
        // box brings both rows back.
        search.setText("festive");
        assertEquals(Arrays.asList("Karve Road"), areas(list));
        search.setText("");
        assertEquals(Arrays.asList("FC Road", "Karve Road"), areas(list));

        // Tapping the second row starts StartDayActivity for SITE-102 with task id 5002, the
        // list's own type and an empty day.
        tap(list, 1);
        Intent task = shadowOf(list).getNextStartedActivity();
        assertEquals(StartDayActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("SITE-102", task.getStringExtra("campSiteId"));
        assertEquals(5002, task.getIntExtra("start_id", 0));
        assertEquals("to_be_collected", task.getStringExtra("type"));
        assertEquals("", task.getStringExtra("day"));
    }

    @Test
    public void unsubmittedMediaRaiseThePendingAlertWhoseSubmitOpensTheIncompleteList() throws Exception {
        // A photo captured for task 5001 and not yet submitted makes the list raise the pending
        // alert when it opens.
        capturedPhoto(app, 5001);
        CampaignSitesDataListActivity list = toBeCollected();
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You Have Some Pending Data To Be Submitted", shadowOf(pending).getMessage().toString());

        // While media is pending, tapping row 1 (task 5002) starts nothing, but row 0, whose task
        // holds the photo, still opens with start_id 5001.
        tap(list, 1);
        assertNull(shadowOf(list).getNextStartedActivity());
        tap(list, 0);
        assertEquals(5001, shadowOf(list).getNextStartedActivity().getIntExtra("start_id", 0));

        // The neutral button is the alert's Submit; idling the looper runs its click handler, so
        // the started activity can be read.
        pending.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent incomplete = shadowOf(list).getNextStartedActivity();
        assertEquals(IncompleteDataListActivity.class.getName(), incomplete.getComponent().getClassName());
        // The incomplete list receives the affected rows as parcelables. value10 holds the task id
        // as text, and the title gains the "Incomplete - " prefix.
        ArrayList<DisplayEntity> rows = incomplete.getParcelableArrayListExtra("list");
        assertEquals(1, rows.size());
        assertEquals("5001", rows.get(0).value10);
        assertEquals("Incomplete - Evidences To Be Collected", incomplete.getStringExtra("title"));
    }
}

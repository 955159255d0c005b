/*
 * Tests the dashboard's download chain, city and campaign picker, session expiry, server settings
 * and drawer actions, each after a login against a fresh StandInServer. counters joins the four
 * counter texts with "/", so one string such as "1/1/1/0" gives the to-be-collected, collected,
 * missing and reupload counts at once. drawer returns the navigation view. Tests that depend on
 * network replies wait on that string or on a dialog, because downloads finish off the test
 * thread. Settings written before the screen opens choose the city and campaign the counters
 * reflect.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.freshServer;
import static com.jaltara.gavi.AppTestSupport.login;
import static com.jaltara.gavi.AppTestSupport.openDashboard;
import static com.jaltara.gavi.AppTestSupport.select;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.tables.VILLAGE_TBL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OOHDashboardActivityTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        app = RuntimeEnvironment.getApplication();
        login(app);
    }

    private static String counters(OOHDashboardActivity d) {
        // The order fixes the meaning of each position in the joined string: to be collected,
        // collected, missing photos, reupload.
        int[] ids = {R.id.text_evidences_to_be_collected, R.id.text_evidences_collected, R.id.text_missing_photos,
                R.id.text_reupload_of_photos};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            // A "/" goes before every text except the first, so the texts "1", "1", "1", "0" give
            // "1/1/1/0".
            shown.append(shown.length() == 0 ? "" : "/").append(((TextView) d.findViewById(id)).getText());
        }
        return shown.toString();
    }

    private static NavigationView drawer(OOHDashboardActivity d) {
        return d.findViewById(R.id.nav_view);
    }

    @Test
    public void theDownloadChainShowsTheCountersOfTheSavedCityAndCampaignAndTheDrawerSyncRepeatsIt() throws Exception {
        // With the city and campaign saved before opening, the dashboard counts for them instead
        // of showing the picker.
        InsertQueries.setSetting(app, Settings.CITY_SELECTED, "Pune City");
        InsertQueries.setSetting(app, Settings.CAMPAIGN_SELECTED, "Monsoon Sale");
        final OOHDashboardActivity d = openDashboard();
        // For Pune City and Monsoon Sale, the chain ends with one site in each of the first three
        // counters and none to reupload.
        waitUntil(() -> "1/1/1/0".equals(counters(d)));
        assertTrue(d.findViewById(R.id.ll_main).isShown());
        Spinner city = d.findViewById(R.id.search_city);
        // The city spinner lists ALL first, then Pune City and Mumbai, three entries in all.
        assertEquals(Arrays.asList("ALL", "Pune City", "Mumbai"), Arrays.asList(city.getItemAtPosition(0),
                city.getItemAtPosition(1), city.getItemAtPosition(2)));
        assertEquals(3, city.getCount());
        Spinner campaign = d.findViewById(R.id.search_campaign);
        assertEquals("Festive Launch", campaign.getItemAtPosition(2));

        // The server keeps a request body for each path; the settings request must carry the
        // device id, and the taluka request must carry metadata.
        assertEquals("DEV-FIELD1", server.requests.get("app/settings").getString("device_id"));
        assertTrue(server.requests.get("app/get_taluka").has("metadata"));

        InsertQueries.setSetting(app, Settings.CAMPAIGN_SELECTED, "Festive Launch");
        // The drawer's sync runs the chain again; with Festive Launch saved, the counters change
        // to "1/0/0/1".
        d.onNavigationItemSelected(drawer(d).getMenu().findItem(R.id.sync));
        waitUntil(() -> "1/0/0/1".equals(counters(d)));
    }

    @Test
    public void aReturnToTheScreenDuringTheDownloadChainLeavesNoDialogUp() throws Exception {
        InsertQueries.setSetting(app, Settings.CITY_SELECTED, "Pune City");
        InsertQueries.setSetting(app, Settings.CAMPAIGN_SELECTED, "Monsoon Sale");
        // isSync true makes the dashboard start the download chain, whose dialog is captured right
        // after setup.
        ActivityController<OOHDashboardActivity> screen = Robolectric.buildActivity(OOHDashboardActivity.class,
                new Intent(app, OOHDashboardActivity.class).putExtra("isSync", true)).setup();
        Dialog download = ShadowDialog.getLatestDialog();
        // Pausing and resuming during the download must leave that dialog closed once the counters
        // arrive.
        screen.pause().resume();
        waitUntil(() -> "1/1/1/0".equals(counters(screen.get())));
        assertFalse(download.isShowing());
    }

    @Test
    public void thePickerSavesTheCityAndCampaignAndRefetchesTheCounters() throws Exception {
        final OOHDashboardActivity d = openDashboard();
        assertTrue(d.findViewById(R.id.ll_city_campaign).isShown());
        // On the first pick, the Cancel button is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        select(d.findViewById(R.id.search_city), "Pune City");
        select(d.findViewById(R.id.search_campaign), "Monsoon Sale");
        // Submit saves both choices and refetches; the counters then show the same Pune City and
        // Monsoon Sale values as the first test.
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals("Pune City", SelectQueries.getSetting(app, Settings.CITY_SELECTED));
        assertEquals("Monsoon Sale", SelectQueries.getSetting(app, Settings.CAMPAIGN_SELECTED));
        waitUntil(() -> "1/1/1/0".equals(counters(d)));
        assertEquals("Pune City", ((TextView) d.findViewById(R.id.txt_city)).getText().toString());
        assertTrue(d.findViewById(R.id.ll_main).isShown());

        // The incomplete_tasks menu item reopens the picker, now with a Cancel that returns to the
        // main panel.
        shadowOf(d).clickMenuItem(R.id.incomplete_tasks);
        assertTrue(d.findViewById(R.id.ll_city_campaign).isShown());
        d.findViewById(R.id.btn_cancel).performClick();
        assertTrue(d.findViewById(R.id.ll_main).isShown());
    }

    @Test
    public void aCityNoLongerAmongTheVillagesIsRefused() throws Exception {
        final OOHDashboardActivity d = openDashboard();
        select(d.findViewById(R.id.search_city), "Mumbai");
        // Villages are deleted after the city is selected but before Submit, so the submitted city
        // is no longer among the stored villages.
        com.jaltara.gavi.db.DBAdapter.getInstance(app).getDB().delete(VILLAGE_TBL.TABLE_NAME, null, null);
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals("Invalid City!!", ShadowToast.getTextOfLatestToast());
        // A refused city is not saved, and the picker stays open.
        assertEquals("", SelectQueries.getSetting(app, Settings.CITY_SELECTED));
        assertTrue(d.findViewById(R.id.ll_city_campaign).isShown());
    }

    @Test
    public void anExpiredSessionLeadsBackToLoginWithThePasswordCleared() throws Exception {
        // From here the server rejects existing sessions, so the download chain meets an expired
        // session.
        server.expireSessions();
        final OOHDashboardActivity d = Robolectric.buildActivity(OOHDashboardActivity.class,
                new Intent(app, OOHDashboardActivity.class).putExtra("isSync", true)).setup().get();
        // The expiry notice is an androidx AlertDialog; waiting on that type skips any other
        // dialog shown while downloading.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog expired = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming clears the saved password, starts LoginActivity and finishes the dashboard.
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SelectQueries.getSetting(app, Settings.PASSWORD));
        assertTrue(d.isFinishing());
    }

    @Test
    public void serverSettingsHideDrawerItemTwoAndPromptForANewerVersion() throws Exception {
        // is_offline_avail "0" must hide drawer item 2, and latest_code "19" must make the
        // dashboard prompt for an update.
        server.settingsOverride.put("is_offline_avail", "0");
        server.settingsOverride.put("latest_code", "19");
        final OOHDashboardActivity d = openDashboard();
        // ProgressDialog is also an AlertDialog, so the wait excludes it to reach the update
        // prompt.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertFalse(drawer(d).getMenu().getItem(2).isVisible());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the update opens an ACTION_VIEW link ending in this app's package name.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(d.getPackageName()));
    }

    @Test
    public void aStaleSettingsStampRefreshesTheSettingsOncePerDay() throws Exception {
        // A stale date stamp, together with CALL_SYNC reset to 0, makes opening the dashboard
        // refetch the settings.
        InsertQueries.setSetting(app, Settings.CURRENT_VERSION, "1.17");
        InsertQueries.setSetting(app, Settings.SETTINGS_TASK_LAST_SYNC, "Jan_01_2020");
        Constants.CALL_SYNC = 0;
        Robolectric.buildActivity(OOHDashboardActivity.class).setup();
        // Today's stamp is built in the same month_day_year form as the stale one, using the US
        // locale; the wait ends when the setting holds it.
        String today = new SimpleDateFormat("MMM_dd_yyyy", Locale.US).format(new Date());
        waitUntil(() -> today.equals(SelectQueries.getSetting(app, Settings.SETTINGS_TASK_LAST_SYNC)));
        // The refreshed settings also store the vendor name the server sends.
        assertEquals("Acme Outdoor", SelectQueries.getSetting(app, Settings.VENDOR_NAME));
    }

    @Test
    public void callSupportDialsTheServersNumberAndLogoutReturnsToLogin() throws Exception {
        final OOHDashboardActivity d = openDashboard();
        // With CALL_PHONE granted, the support item starts an ACTION_CALL to the number the server
        // supplied.
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.onNavigationItemSelected(drawer(d).getMenu().findItem(R.id.callSupport));
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+911800000000", call.getDataString());

        // Logout asks for confirmation, and its positive button clears the password and opens
        // LoginActivity.
        d.onNavigationItemSelected(drawer(d).getMenu().findItem(R.id.logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SelectQueries.getSetting(app, Settings.PASSWORD));
    }
}

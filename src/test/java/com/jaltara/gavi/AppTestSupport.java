package com.jaltara.gavi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltara.gavi.internetTask.LoginTask;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.tables.METADATA_TBL;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Shared test steps: the stand-in server in its seed state, waiting for the app's AsyncTasks, and
 * a real login through the app's own task.
 */
public final class AppTestSupport {
    public static final String USER = "field1";
    public static final String PASSWORD = "pass123";

    private AppTestSupport() {
    }

    /**
     * Forgets the database handles the app and its libraries keep in static fields, so each test
     * starts on its own empty databases (Robolectric gives every test new app data folders).
     */
    public static void resetDatabases() throws Exception {
        for (Class<?> adapter : new Class<?>[]{
                com.synenix.droidnotifications.db.DBAdapter_Notification_Package.class,
                com.synenix.metadatainfo.db.DBAdapter_MetadataLib.class}) {
            // Reflection on the private static "adapter" field, so renaming that field breaks this
            // reset.
            Field field = adapter.getDeclaredField("adapter");
            field.setAccessible(true);
            // The next getInstance builds a new adapter on this test's application.
            field.set(null, null);
        }
        // The app's adapter is made at once for this test's app, so a task or thread left over from
        // the previous test cannot make it first on its own, older data folder.
        Constructor<com.jaltara.gavi.db.DBAdapter> fresh =
                com.jaltara.gavi.db.DBAdapter.class.getDeclaredConstructor(Context.class);
        fresh.setAccessible(true);
        Field app = com.jaltara.gavi.db.DBAdapter.class.getDeclaredField("adapter");
        app.setAccessible(true);
        app.set(null, fresh.newInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * The stand-in server in its seed state, and empty databases. External storage stays the one
     * folder the app's static paths (Constants.fldr) were resolved in, as on a device, so that
     * FileProvider finds those files.
     */
    public static StandInServer freshServer() throws Exception {
        resetDatabases();
        // External storage is pointed at the parent folder of Constants.fldr, so the app's static
        // paths fall inside it.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.fldr).getParentFile().toPath());
        StandInServer server = StandInServer.ensureStarted();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // Fails only after the 15 s deadline; until then the loop keeps polling.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background AsyncTask threads move on between main-looper idles.
            Thread.sleep(20);
        }
        // A last idle runs anything the final change posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the stand-in's first user, storing the session as LoginActivity does. */
    public static void login(final Context context) throws Exception {
        // afterExecution is empty; the login counts as done once DEVICE_ID is stored.
        new LoginTask(context, USER, PASSWORD) {
            @Override
            protected void afterExecution(boolean status, String msg) {
            }
        }.execute();
        // An empty DEVICE_ID setting means the login has not finished storing the session.
        waitUntil(() -> !"".equals(SelectQueries.getSetting(context, Settings.DEVICE_ID)));
    }

    /**
     * Opens the dashboard as LoginActivity does after a login and waits for its download chain
     * (villages, settings, counters) to be shown.
     */
    public static OOHDashboardActivity openDashboard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final OOHDashboardActivity dashboard = Robolectric.buildActivity(OOHDashboardActivity.class,
                new Intent(app, OOHDashboardActivity.class).putExtra("isSync", true)).setup().get();
        // A count above 1 means entries beyond the first have been loaded.
        waitUntil(() -> ((Spinner) dashboard.findViewById(R.id.search_campaign)).getCount() > 1);
        return dashboard;
    }

    /** Selects the spinner's entry equal to the value, as a user picks it. */
    public static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                // There is no break, so with duplicates the last match wins. With no match the
                // selection stays unchanged.
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Keeps the default time zone, during a test, one where it is now about noon, so the site list's
     * rule "synced after today 06:30 local time" holds whatever the hour of the run.
     */
    public static TestRule noonTimeZone() {
        return new ExternalResource() {
            private TimeZone previous;

            @Override
            protected void before() {
                previous = TimeZone.getDefault();
                // The offset is 12 minus the UTC hour. At 09:xx UTC this gives "GMT+03:00", and at
                // 20:xx UTC "GMT-08:00". Local time is then 12:00 to 12:59.
                int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 12 - hour)));
            }

            @Override
            protected void after() {
                // Restored after each test so the zone does not leak into later tests.
                TimeZone.setDefault(previous);
            }
        };
    }

    /** Fresh server and databases, a login, and the city and campaign saved as the picker saves them. */
    public static Context loginWithPick(String city, String campaign) throws Exception {
        freshServer();
        Context app = RuntimeEnvironment.getApplication();
        login(app);
        InsertQueries.setSetting(app, Settings.CITY_SELECTED, city);
        InsertQueries.setSetting(app, Settings.CAMPAIGN_SELECTED, campaign);
        return app;
    }

    /**
     * Opens a site list with its callers' intent on a device with automatic time, as the screen
     * requires, and waits until its download is shown.
     */
    public static CampaignSitesDataListActivity openSiteList(Intent intent) throws Exception {
        // The site list requires automatic time, so AUTO_TIME is set to 1 before it opens.
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME, 1);
        final CampaignSitesDataListActivity list = Robolectric.buildActivity(CampaignSitesDataListActivity.class, intent)
                .setup().get();
        // Done when either the list has an adapter or the no-record view is shown.
        waitUntil(() -> ((ListView) list.findViewById(R.id.list_view)).getAdapter() != null
                || list.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The "Area" (site location) of each row a list screen shows. */
    public static List<String> areas(android.app.Activity screen) {
        ListView listView = screen.findViewById(R.id.list_view);
        ListAdapter adapter = listView.getAdapter();
        List<String> areas = new ArrayList<>();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            areas.add(((TextView) adapter.getView(i, null, listView).findViewById(R.id.status)).getText().toString());
        }
        return areas;
    }

    /** A photo captured for the task and not yet submitted, saved as the capture grid saves it. */
    public static void capturedPhoto(Context context, int startId) {
        ContentValues photo = new ContentValues();
        photo.put(METADATA_TBL.TAG, "evidence_images_0");
        photo.put(METADATA_TBL.DATA_ID, String.valueOf(startId));
        photo.put(METADATA_TBL.PATH, "photo.jpg");
        // CREATED is in seconds since the epoch. Status "OPEN" marks the photo as not yet
        // submitted.
        photo.put(METADATA_TBL.CREATED, String.valueOf(System.currentTimeMillis() / 1000));
        photo.put(METADATA_TBL.STATUS, "OPEN");
        InsertQueries.insertdata(context, Constants.TB2_METADATA, photo);
    }
}

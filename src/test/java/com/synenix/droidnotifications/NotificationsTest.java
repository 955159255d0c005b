/*
 * Runs the notifications library end to end against a local server from
 * AppTestSupport.freshServer, set up with the arguments the dashboard passes. Each test starts
 * fetches with a device id and waits on the shadowed NotificationManager until the expected count
 * is posted. Shared state lives in the library's database and settings, the image folder under
 * Constants.fldr, and the server object, whose notification list tests extend and whose read flags
 * they inspect. Later tests go on from a fetch to the list and full-screen activities that the
 * posted notifications open.
 */
package com.synenix.droidnotifications;

import static com.jaltara.gavi.AppTestSupport.freshServer;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.gavi.AppTestSupport;
import com.jaltara.gavi.Constants;
import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.queries.InsertQueries;
import com.synenix.droidnotifications.queries.SelectQueries;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The notifications library as the dashboard sets it up, against the stand-in notification server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Device id sent with every fetch; the tap intents must carry it back as the deviceid extra.
     */
    private static final String DEVICE = "DEV-FIELD1";
    private StandInServer server;
    private Application context;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // Each test takes its own server from freshServer, then adds entries to it or reads its
        // read flags.
        server = freshServer();
        context = RuntimeEnvironment.getApplication();
        // Storage write permission is granted before setup, because a fetch writes downloaded
        // images under Constants.fldr, which one test checks on disk.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The second argument is the app name with spaces turned to underscores, so a name such as
        // "Field App" becomes "Field_App"; the last argument is the theme's string form.
        B1SNotifications.setupB1SNotifications(context, context.getString(com.jaltara.gavi.R.string.app_name).replaceAll(" ", "_"),
                Constants.NOTIFY_URL, Constants.fldr,
                BitmapFactory.decodeResource(context.getResources(), com.jaltara.gavi.R.mipmap.trace_logo), context.getTheme() + "");
    }

    /** One fetch, as the dashboard starts it, until its notifications are posted. */
    private void fetch() throws Exception {
        B1SNotifications.fetchB1SNotifications(context, DEVICE);
        // A plain fetch posts two notifications; waiting for both keeps the assertions from racing
        // the background work.
        waitUntil(() -> shadowOf(manager).size() == 2);
    }

    /**
     * Finds a posted notification by its title extra and fails with the title when none matches,
     * so each call also asserts that the title was posted.
     */
    private Notification posted(String title) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                return n;
            }
        }
        throw new AssertionError("not posted: " + title);
    }

    /**
     * True only when the view has a typeface with the bold bit set; a null typeface counts as not
     * bold, and the list test reads bold as unread.
     */
    private static boolean bold(TextView text) {
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void fetchStoresDownloadsAndPostsTheNotificationsAndKeepsThemAfterARestart() throws Exception {
        fetch();
        Notification bigText = posted("Monsoon Sale starts");
        assertEquals("New sites added for Monsoon Sale", bigText.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent's shadow gives the intent a tap would send; the big-text notification
        // opens the full-screen activity with the device id.
        Intent tap = shadowOf(bigText.contentIntent).getSavedIntents()[0];
        assertEquals(NotificationFullScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(DEVICE, tap.getStringExtra("deviceid"));
        Notification bigPicture = posted("App update");
        assertEquals("Version 1.17 is available", bigPicture.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big-picture style must hold a picture, so its image download has to finish before
        // the notification is posted.
        assertNotNull(bigPicture.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(NotificationListActivity.class.getName(),
                shadowOf(bigPicture.contentIntent).getSavedIntents()[0].getComponent().getClassName());
        assertTrue(new File(Constants.fldr + ".droidnotifications/images/detail1.png").isFile());

        // Reopening the databases acts as a restart: the stored base URL and both notifications
        // must still be read back.
        AppTestSupport.resetDatabases();
        assertEquals(Constants.NOTIFY_URL, SelectQueries.getSetting(context, Settings.BASE_URL));
        assertEquals(2, SelectQueries.getAllNotification(context).size());
    }

    @Test
    public void twoFetchesStartedBackToBackEachPostTheirOwnNotifications() throws Exception {
        // as a NOTIFICATION code starts one from GetSettingsTask and one from GetDailyEvidencesData
        B1SNotifications.fetchB1SNotifications(context, DEVICE);
        B1SNotifications.fetchB1SNotifications(context, DEVICE);
        // both are back from the server before the first hands on its notifications
        CountDownLatch back = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so the latch drops only
        // after every task queued on it earlier has run.
        AsyncTask.SERIAL_EXECUTOR.execute(back::countDown);
        assertTrue(back.await(15, TimeUnit.SECONDS));
        // Both titles must be found once the serial queue has drained; the wait ends when the
        // manager holds two notifications.
        waitUntil(() -> shadowOf(manager).size() == 2);
        posted("Monsoon Sale starts");
        posted("App update");
    }

    @Test
    public void aFetchedEntryThatLacksAKeyLeavesTheOthersPosted() throws Exception {
        // An entry with only id and type lacks all the summary and details keys; the two
        // well-formed entries beside it must still be posted.
        server.rawNotifications.add(new JSONObject().put("id", 9).put("type", "1"));
        fetch();
        posted("Monsoon Sale starts");
        posted("App update");
    }

    /** A big-text notification in the seed's form, with the seed's images and the given icon. */
    private static JSONObject notification(int id, String header, String icon) throws Exception {
        // The description wraps the header in a paragraph tag, so "Campaign extended" becomes
        // "<p>Campaign extended</p>"; the image names match the seed's files.
        return new JSONObject().put("id", id).put("type", "1").put("drawer_type", "1").put("show_flag", "1")
                .put("summary", new JSONObject().put("header", header).put("description", "<p>" + header + "</p>")
                        .put("icon", icon).put("image", "image1.png").put("clickable", "1"))
                .put("details", new JSONObject().put("header", header).put("description", "<p>" + header + "</p>")
                        .put("image", "detail1.png").put("url", "").put("url_text", "").put("deeplink", "")
                        .put("deeplink_text", ""));
    }

    @Test
    public void aNotificationWhoseIconIsMissingIsPostedAndLaterFetchesStillPost() throws Exception {
        // Id 3 names an icon the server is not expected to have, so only this entry's icon
        // download fails.
        server.addNotification(notification(3, "Site list updated", "missing.png"));
        B1SNotifications.fetchB1SNotifications(context, DEVICE);
        waitUntil(() -> shadowOf(manager).size() == 3);
        assertNotNull(posted("Site list updated").getLargeIcon()); // the app icon in the missing one's place
        posted("Monsoon Sale starts");

        server.addNotification(notification(4, "Campaign extended", "icon1.png"));
        // A second fetch after the failed icon must still finish, raising the count from three to
        // four.
        B1SNotifications.fetchB1SNotifications(context, DEVICE);
        waitUntil(() -> shadowOf(manager).size() == 4);
        posted("Campaign extended");
    }

    @Test
    public void listShowsNewestFirstAndATapMarksReadOpensTheFullScreenAndIsSynced() throws Exception {
        fetch();
        // The list entry point starts NotificationListActivity through the context instead of
        // returning it, so the intent is read from the application's shadow.
        B1SNotifications.fetchB1SNotifications_List(context, DEVICE);
        Intent start = shadowOf(context).getNextStartedActivity();
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class, start).setup().get();
        ListView list = activity.findViewById(R.id.notificationList);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Row 0 is "App update", so the newest entry is listed first.
        assertEquals("App update", ((TextView) first.findViewById(R.id.notiHeader)).getText().toString());
        assertEquals("Version 1.17 is available", ((TextView) first.findViewById(R.id.notiDescription)).getText().toString());
        TextView monsoon = list.getAdapter().getView(1, null, list).findViewById(R.id.notiHeader);
        // The older Monsoon row has not been opened yet and is shown bold.
        assertTrue(bold(monsoon));

        // Clicking position 1 opens the Monsoon entry, which starts the full-screen view and marks
        // it read; the rebuilt row is no longer bold.
        list.performItemClick(null, 1, 1);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationFullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(DEVICE, full.getStringExtra("deviceid"));
        monsoon = list.getAdapter().getView(1, null, list).findViewById(R.id.notiHeader);
        assertFalse(bold(monsoon));

        final boolean[] fetched = {false};
        // A direct fetch task whose afterExecution stores success in a one-element array, because
        // the anonymous class can only capture effectively final locals.
        new FetchNotificationTask(context, DEVICE) {
            @Override
            protected void afterExecution(boolean success, String error, JSONArray notiArray) {
                fetched[0] = success;
            }
        }.execute();
        waitUntil(() -> fetched[0]);
        // The fetch carries the local read state to the server: exactly one read flag, keyed 1.
        assertEquals(1, server.readFlags.size());
        assertTrue(server.readFlags.containsKey(1));
    }

    @Test
    public void fullScreenShowsTheDetailsAndItsButtonOpensTheUrl() throws Exception {
        fetch();
        Intent tap = shadowOf(posted("Monsoon Sale starts").contentIntent).getSavedIntents()[0];
        // Builds the full-screen activity from the tap intent itself, as tapping the Monsoon
        // notification would.
        NotificationFullScreenActivity activity = Robolectric.buildActivity(NotificationFullScreenActivity.class, tap).setup().get();
        // The screen shows the details header "Monsoon Sale", not the summary title used when
        // posting.
        assertEquals("Monsoon Sale", ((TextView) activity.findViewById(R.id.headerNoti)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.descriptionNoti)).getText().toString()
                .startsWith("Please collect the evidences of the new sites this week."));
        assertNotNull(((ImageView) activity.findViewById(R.id.image_view)).getDrawable());
        TextView button = activity.findViewById(R.id.urlBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Open campaign", button.getText().toString());

        // The button starts an ACTION_VIEW intent whose data is the base URL followed by
        // campaigns/monsoon.
        button.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Constants.NOTIFY_URL + "campaigns/monsoon", view.getDataString());
    }

    @Test
    public void savingThePasswordSettingLogsNoPassword() {
        // ShadowLog keeps every android.util.Log call made so far, so the loop fails if any
        // message written while saving contains the password text.
        InsertQueries.setSetting(context, Settings.PASSWORD, "pass123");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("pass123"));
        }
    }
}

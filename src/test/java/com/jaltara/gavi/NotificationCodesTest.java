/*
 * Tests how the app reacts to the notification_code that arrives with the server's settings, plus
 * the FCM token post. Each test logs in against a fresh StandInServer. fetchSettingsWithCode puts
 * a code into the server's settings override and runs GetSettingsTask until its callback reports
 * success. TECH_REQ must upload a zip and a database copy, NOTIFICATION must post two
 * notifications, SYNC must start SyncService, and SendFcmTokenTask must deliver the saved token.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.freshServer;
import static com.jaltara.gavi.AppTestSupport.login;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.jaltara.gavi.internetTask.GetSettingsTask;
import com.jaltara.gavi.internetTask.SendFcmTokenTask;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.synenix.droidnotifications.B1SNotifications;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** What the app does with the settings' notification_code, and the FCM token it posts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCodesTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        app = RuntimeEnvironment.getApplication();
        login(app);
    }

    /** The server sends this code with its settings, which the app then fetches. */
    private void fetchSettingsWithCode(String code) throws Exception {
        // The code is sent as an array holding one object with a "message" field.
        server.settingsOverride.put("notification_code", new JSONArray().put(new JSONObject().put("message", code)));
        // A one-element array lets the anonymous task's callback set a flag that the lambda below
        // can read, since captured locals must be effectively final.
        final boolean[] done = {false};
        new GetSettingsTask(app, "") {
            @Override
            protected void afterExecution(boolean status, String msg) {
                // Only a true status sets the flag, so a failed fetch never ends the wait.
                done[0] = status;
            }
        }.execute();
        waitUntil(() -> done[0]);
    }

    @Test
    public void techReqUploadsTheRoutineZipAndTheDatabaseCopy() throws Exception {
        fetchSettingsWithCode("TECH_REQ");
        // getOrDefault avoids a null before any file for this device arrives; the wait ends once
        // two files are recorded.
        waitUntil(() -> server.technical.getOrDefault("DEV-FIELD1", Collections.emptyList()).size() == 2);
        List<String> files = server.technical.get("DEV-FIELD1");
        // The two files may arrive in either order, so each check accepts either position, and the
        // list is printed on failure.
        assertTrue(files.toString(), files.get(0).endsWith("@DEV-FIELD1.db") || files.get(1).endsWith("@DEV-FIELD1.db"));
        assertTrue(files.toString(), files.get(0).endsWith(".zip") || files.get(1).endsWith(".zip"));
    }

    @Test
    public void notificationFetchesAndPostsTheServersNotifications() throws Exception {
        // Write permission on external storage is granted before the notifications library is set
        // up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        B1SNotifications.setupB1SNotifications(app, "OOH_Monitoring", Constants.NOTIFY_URL, Constants.fldr,
                BitmapFactory.decodeResource(app.getResources(), R.mipmap.trace_logo), "theme");
        fetchSettingsWithCode("NOTIFICATION");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ends once the notification manager holds two posted notifications.
        waitUntil(() -> shadowOf(manager).size() == 2);
    }

    @Test
    public void syncRunsSyncServiceWhichTrimsTheLogAndStoresVillagesBeforeStopping() throws Exception {
        fetchSettingsWithCode("SYNC");
        // The SYNC code only starts SyncService; the service itself is run by hand below from that
        // same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Clearing the override means later settings fetches during the sync no longer carry the
        // SYNC code.
        server.settingsOverride.clear();
        // A log of 26001 lines is written first, so the check below shows that the service cut it
        // to fewer than 2000 lines.
        List<String> lines = new ArrayList<>(Collections.nCopies(26001, "old line"));
        Files.write(new File(Constants.logFileName).toPath(), lines);

        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        // The service stops itself when done, and village 1 must then be in the database.
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(SelectQueries.checkIfVillagePresent(app, 1));
        assertTrue(Files.readAllLines(new File(Constants.logFileName).toPath()).size() < 2000);
    }

    @Test
    public void theFcmTokenReachesTheServer() throws Exception {
        InsertQueries.setSetting(app, Settings.FCM_TOKEN, "fcm-token-1");
        new SendFcmTokenTask(app, "").execute();
        waitUntil(() -> server.fcmTokens.containsKey("DEV-FIELD1"));
        assertEquals("fcm-token-1", server.fcmTokens.get("DEV-FIELD1"));
    }
}

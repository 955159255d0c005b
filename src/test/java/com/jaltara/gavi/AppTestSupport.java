package com.jaltara.gavi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaltara.gavi.internetTask.LoginTask;
import com.jaltara.gavi.queries.SelectQueries;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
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
        for (Class<?> adapter : new Class<?>[]{com.jaltara.gavi.db.DBAdapter.class,
                com.synenix.droidnotifications.db.DBAdapter_Notification_Package.class,
                com.synenix.metadatainfo.db.DBAdapter_MetadataLib.class}) {
            Field field = adapter.getDeclaredField("adapter");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * The stand-in server in its seed state, and empty databases. External storage stays the one
     * folder the app's static paths (Constants.fldr) were resolved in, as on a device, so that
     * FileProvider finds those files.
     */
    public static StandInServer freshServer() throws Exception {
        resetDatabases();
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.fldr).getParentFile().toPath());
        StandInServer server = StandInServer.ensureStarted();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the stand-in's first user, storing the session as LoginActivity does. */
    public static void login(final Context context) throws Exception {
        new LoginTask(context, USER, PASSWORD) {
            @Override
            protected void afterExecution(boolean status, String msg) {
            }
        }.execute();
        waitUntil(() -> !"".equals(SelectQueries.getSetting(context, Settings.DEVICE_ID)));
    }
}

/*
 * Checks three support paths for a logged-in user: the app logger reporting an error, the drawer's
 * send_log item building a mail chooser with three zip attachments, and the dashboard's routine
 * backup together with log rotation. setUp logs in against a fresh server before each test.
 * entries maps a FileProvider URI back to a file beside Constants.fldr and lists the zip's entry
 * names in order.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.freshServer;
import static com.jaltara.gavi.AppTestSupport.login;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.navigation.NavigationView;
import com.jaltara.gavi.queries.SelectQueries;
import com.synenix.metadatainfo.db.DBAdapter_MetadataLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.StandInServer;

/** The support mail of the drawer's send_log, and the dashboard's daily backup. */
@RunWith(RobolectricTestRunner.class)
public class SupportLogsTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        app = RuntimeEnvironment.getApplication();
        login(app);
    }

    /** The entries of a zip the mail carries, read from the file its URI names. */
    private List<String> entries(Uri zip) throws Exception {
        // Dropping the leading /external_files/ and resolving the rest against the parent of
        // Constants.fldr gives the file on disk, so /external_files/x.zip becomes parent/x.zip.
        File file = new File(new File(Constants.fldr).getParent(), zip.getPath().replaceFirst("^/external_files/", ""));
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
            // Entries are collected in zip order, so callers can check which name comes first.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    @Test
    public void anErrorLoggedByTheAppIsReportedToCrashlytics() {
        // Logger.e should produce two items under the Crashlytics tag: first a message containing
        // the error text, then one carrying the exception itself.
        com.jaltara.gavi.logreports.Logger.e("SupportLogsTest", new IllegalStateException("boom"));
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Crashlytics");
        assertTrue(reports.get(0).msg.contains("error msg: boom"));
        assertEquals("boom", reports.get(1).throwable.getMessage());
    }

    @Test
    public void sendLogOpensTheMailChooserWithTheThreeZipsEvenWithoutPhoneState() throws Exception {
        // The metadata library's database is opened before the dashboard is built, and the third
        // zip is expected to hold exactly its .db file.
        DBAdapter_MetadataLib.getInstance(app).open();
        OOHDashboardActivity activity = Robolectric.buildActivity(OOHDashboardActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.send_log, 0);
        final Intent[] chooser = {null};
        // Each started intent is taken in turn until one is ACTION_CHOOSER, and the assignment
        // inside the lambda keeps that intent for the checks below.
        waitUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // No phone-state permission is granted in this class, yet the mail text still carries
        // "Tech-Support log: N.A.,".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Tech-Support log: N.A.,"));
        ArrayList<Uri> zips = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, zips.size());
        for (Uri zip : zips) {
            assertEquals("com.jaltara.oohmonitoring.fileprovider", zip.getAuthority());
        }
        // The first zip holds the routine database backup, listed first and ending in
        // @DEV-FIELD1.db, plus logfile.txt. The second holds only .logfile.txt, and the third
        // holds only the metadata library's database.
        List<String> routine = entries(zips.get(0));
        assertTrue(routine.toString(), routine.get(0).endsWith("@DEV-FIELD1.db"));
        assertTrue(routine.toString(), routine.contains("logfile.txt"));
        assertEquals(Collections.singletonList(".logfile.txt"), entries(zips.get(1)));
        assertEquals(Collections.singletonList(DBAdapter_MetadataLib.DB_NAME + ".db"), entries(zips.get(2)));
    }

    @Test
    public void theDashboardTakesTheDailyBackupAndRotatesABigLog() throws Exception {
        File log = new File(Constants.logFileName);
        File rotated = new File(Constants.logFileName + ".1");
        try (RandomAccessFile big = new RandomAccessFile(log, "rw")) {
            // setLength grows the log to 100 MiB (100 * 1024 * 1024 = 104857600 bytes) without
            // writing data, so the dashboard finds a log large enough to rotate.
            big.setLength(100L * 1024 * 1024);
        }
        try {
            Robolectric.buildActivity(OOHDashboardActivity.class).setup();
            // ROUTINE_BACKUP_DONE holds the backup's file name once the dashboard has made it.
            waitUntil(() -> !SelectQueries.getSetting(app, Settings.ROUTINE_BACKUP_DONE).isEmpty());
            String backup = SelectQueries.getSetting(app, Settings.ROUTINE_BACKUP_DONE);
            assertTrue(backup, backup.endsWith("@DEV-FIELD1.db"));
            // That same name then has to appear among the server's technical uploads for
            // DEV-FIELD1, and getOrDefault avoids a null before any upload has arrived.
            waitUntil(() -> server.technical.getOrDefault("DEV-FIELD1", new ArrayList<>()).contains(backup));
            // Rotation moves the whole big log to the .1 file and leaves a new log under 1 MiB.
            assertTrue(rotated.length() >= 100L * 1024 * 1024);
            assertTrue(log.length() < 1024 * 1024);
        } finally {
            // The 100 MiB rotated file is deleted even when an assertion fails.
            rotated.delete();
        }
    }
}

/*
 * Exercises the site task flow under Robolectric. StartDayActivity shows the downloaded task and
 * opens MultipleImageCaptureGridView with a JSON "data" extra. The grid starts
 * CaptureImageActivity with a JSON "dataJson" extra that names the file path, and each result
 * becomes a METADATA row that a submit sends to the server. The capture helper plays the camera's
 * part by writing bytes at that path and returning RESULT_OK. setUp grants permissions and stores
 * the size, video and offline settings, so every test shares the same 160x120 target.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.areas;
import static com.jaltara.gavi.AppTestSupport.freshServer;
import static com.jaltara.gavi.AppTestSupport.login;
import static com.jaltara.gavi.AppTestSupport.noonTimeZone;
import static com.jaltara.gavi.AppTestSupport.openSiteList;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltara.gavi.entities.Metadata_Entity;
import com.jaltara.gavi.internetTask.GetCapmSitesDataList;
import com.jaltara.gavi.internetTask.GetDailyEvidencesData;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.synenix.media_capture_and_editor.CaptureImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The site task screen, its capture grid (photos, video) and the submission to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteTaskTest {
    private static final int TASK = 5001; // seed: site 101, FC Road, Monsoon Sale, to_be_collected
    private StandInServer server;
    private Application app;

    @Rule
    public final TestRule noon = noonTimeZone();

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        app = RuntimeEnvironment.getApplication();
        // This turns the global AUTO_TIME setting on before any screen is built, so code that
        // reads it sees automatic time enabled.
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        // Granting the camera, storage and fine-location permissions up front keeps permission
        // requests out of the flows under test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // as GetSettingsTask stores them
        InsertQueries.setSetting(app, Settings.IMG_WIDTH, "160");
        InsertQueries.setSetting(app, Settings.IMG_HEIGHT, "120");
        // The video settings are a JSON string, and max_duration is a string inside it as well.
        InsertQueries.setSetting(app, Settings.VIDEO_SETTINGS_2, "{\"max_duration\":\"120000\"}");
        InsertQueries.setSetting(app, Settings.IS_OFFLINE_AVAIL, "1");
    }

    @Test
    public void photosAreScaledStampedSavedAndShownUpToTen() throws Exception {
        ActivityController<MultipleImageCaptureGridView> grid = grid();
        String path = capture(grid, R.id.addimage, jpeg());

        // Photos are filtered by the tag prefix, while the stored TAG carries an index, so the
        // first photo is evidence_images_0.
        ArrayList<Metadata_Entity> rows = SelectQueries.getMetadataFromDataIdFilterTag(app, "5001", "evidence_images");
        assertEquals(1, rows.size());
        assertEquals("evidence_images_0", rows.get(0).TAG);
        assertEquals(path, rows.get(0).PATH);
        // LAT is copied from the "lat" value in the grid's data extra.
        assertEquals("18.5236", rows.get(0).LAT);
        assertEquals("OPEN", rows.get(0).STATUS);
        // decodeFile keeps the square shot's proportions (120x120); the stamp re-saves it at 160x120
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(160, saved.getWidth());
        assertEquals(120, saved.getHeight());
        // One captured photo gives one grid cell.
        assertEquals(1, ((GridView) grid.get().findViewById(R.id.customgrid)).getAdapter().getCount());

        // Nine more captures bring the count to ten, which is the limit the next tap runs into.
        for (int i = 1; i < 10; i++) {
            capture(grid, R.id.addimage, jpeg());
        }
        assertEquals(10, ((GridView) grid.get().findViewById(R.id.customgrid)).getAdapter().getCount());
        // The eleventh tap is refused with a toast and starts no camera, so
        // getNextStartedActivityForResult returns null.
        grid.get().findViewById(R.id.addimage).performClick();
        assertEquals("You can add upto 10 Photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid.get()).getNextStartedActivityForResult());
    }

    @Test
    public void aRecordKeepsOneVideoThatPlaysFromTheGrid() throws Exception {
        ActivityController<MultipleImageCaptureGridView> grid = grid();
        // Two video captures use different bytes, and only the second one survives.
        capture(grid, R.id.addVideo, new byte[]{0, 0, 0, 24});
        String second = capture(grid, R.id.addVideo, new byte[]{0, 0, 0, 32});

        ArrayList<Metadata_Entity> rows = SelectQueries.getMetadataFromDataIdFilterTag(app, "5001", "video");
        // A single row tagged video_0 with the second path shows that a new recording replaces the
        // first at index 0 instead of adding video_1.
        assertEquals(1, rows.size());
        assertEquals("video_0", rows.get(0).TAG);
        assertEquals(second, rows.get(0).PATH);
        View note = grid.get().findViewById(R.id.txt_video_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        // Tapping the note opens a viewer: ACTION_VIEW with video/mp4 through the app's
        // FileProvider authority, with read permission granted on the second file.
        note.performClick();
        Intent play = shadowOf(grid.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("com.jaltara.oohmonitoring.fileprovider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith(new File(second).getName()));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aTaskThatCannotBeStoredKeepsTheVersionToAskFrom() throws Exception {
        login(app);
        // With entity_id removed, the downloaded task cannot be stored. MAX_VERSION_ID must then
        // stay empty, so the next download asks from the same point.
        server.task(TASK).remove("entity_id");
        download();
        assertEquals("", SelectQueries.getSetting(app, Settings.MAX_VERSION_ID));
    }

    @Test
    public void submittedTaskIsCollectedWithItsPhotoAndVideoOnTheServer() throws Exception {
        login(app);
        // as the dashboard's picker saves them
        InsertQueries.setSetting(app, Settings.CITY_SELECTED, "Pune City");
        InsertQueries.setSetting(app, Settings.CAMPAIGN_SELECTED, "ALL");
        download();
        // The collected count is read before submitting, so the later checks can compare against
        // collected + 1 whatever the seed holds.
        int collected = collectedCount();
        StartDayActivity screen = openTask();
        assertEquals("Location: FC Road", text(screen, R.id.text_location));
        assertEquals("Sub Location: Near Fergusson College", text(screen, R.id.text_sub_location));
        assertEquals("Media Type: Hoarding", text(screen, R.id.text_media_type));
        assertEquals("Size (W x H): 40*20", text(screen, R.id.text_size));

        // The capture button starts the grid. Its "data" JSON carries the task id, the task's
        // stored created value and the latitude of openTask's GPS fix.
        screen.findViewById(R.id.btn_capture).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        JSONObject data = new JSONObject(opened.getStringExtra("data"));
        assertEquals("5001", data.getString("data_id"));
        assertEquals(String.valueOf(SelectQueries.getStartDayElementsByStartId(app, TASK).created), data.getString("created"));
        assertEquals("18.5236", data.getString("lat"));
        // The grid is built from the exact intent the screen started, so it receives the same data
        // extra.
        ActivityController<MultipleImageCaptureGridView> grid = Robolectric.buildActivity(
                MultipleImageCaptureGridView.class, opened).setup();
        String photo = capture(grid, R.id.addimage, jpeg());
        String video = capture(grid, R.id.addVideo, new byte[]{0, 0, 0, 24});

        screen.findViewById(R.id.btn_submit).performClick();
        // Submitting runs asynchronously, and the screen finishing marks its end.
        waitUntil(screen::isFinishing);
        assertEquals("Data uploaded successfully", ShadowToast.getTextOfLatestToast());
        Map<String, String> upload = server.siteUploads.get(TASK);
        // The video is sent by file name, while latitude and device_id arrive Base64-encoded,
        // which is why they go through decode.
        assertEquals(new File(video).getName(), upload.get("video"));
        assertEquals("18.5236", decode(upload.get("latitude")));
        assertEquals("DEV-FIELD1", decode(upload.get("device_id")));
        // Two metadata rows reach the server, and the first one carries the photo's file name with
        // the task id as uuid.
        assertEquals(2, server.metadata.size());
        assertEquals(new File(photo).getName(), server.metadata.get(0).get("image"));
        assertEquals("5001", server.metadata.get(0).get("uuid"));
        assertEquals("CLOSED", SelectQueries.getStartDayElementsByStartId(app, TASK).status);
        assertEquals(collected + 1, collectedCount());
        // The collected list is opened with the extras the app passes to it. Its area names must
        // include FC Road and match the new count.
        List<String> collectedList = areas(openSiteList(new Intent(app, CampaignSitesDataListActivity.class)
                .putExtra("type", "collected").putExtra("title", "Evidences Collected").putExtra("district", "")
                .putExtra("villageId", 0).putExtra("campSiteId", 0).putExtra("village", "")));
        assertEquals(collected + 1, collectedList.size());
        assertTrue(collectedList.contains("FC Road"));
    }

    @Test
    public void aTaskTheServerRefusesStaysInProgress() throws Exception {
        login(app);
        download();
        StartDayActivity screen = openTask();
        screen.findViewById(R.id.btn_submit).performClick();
        // Submitting without a photo is refused with a toast, and the status stays OPEN.
        assertEquals("Please capture the site photos", ShadowToast.getTextOfLatestToast());
        assertEquals("OPEN", SelectQueries.getStartDayElementsByStartId(app, TASK).status);

        screen.findViewById(R.id.btn_capture).performClick();
        capture(Robolectric.buildActivity(MultipleImageCaptureGridView.class,
                shadowOf(screen).getNextStartedActivity()).setup(), R.id.addimage, jpeg());
        // Expired sessions make the server refuse the upload after a photo exists. The dialog
        // closes, the screen stays open, and the task becomes INPROGRESS at the head of the
        // pending uploads.
        server.expireSessions();
        screen.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        assertEquals("INPROGRESS", SelectQueries.getStartDayElementsByStartId(app, TASK).status);
        assertEquals(TASK, SelectQueries.getStartDayPendingUploads(app, "", "").get(0).startId);
        assertTrue(server.siteUploads.isEmpty());
    }

    /** The grid as StartDayActivity opens it, with a fix at the FC Road site. */
    private ActivityController<MultipleImageCaptureGridView> grid() throws Exception {
        // created is one hour back in seconds, so a clock of 7200000 ms gives 7200 - 3600 = 3600.
        JSONObject data = new JSONObject().put("tag_value", "evidence_images").put("title", "SITE-101")
                .put("lat", "18.5236").put("lon", "73.8411").put("acc", "5").put("data_id", "5001")
                .put("location", "FC Road").put("sub_location", "Near Fergusson College")
                .put("created", String.valueOf(System.currentTimeMillis() / 1000 - 3600));
        return Robolectric.buildActivity(MultipleImageCaptureGridView.class,
                new Intent(app, MultipleImageCaptureGridView.class).putExtra("data", data.toString())).setup();
    }

    /**
     * Taps the grid's button and plays the camera screen: writes the file at the path the grid gave
     * CaptureImageActivity and returns RESULT_OK, while the grid is paused as on a device.
     */
    private String capture(ActivityController<MultipleImageCaptureGridView> grid, int button, byte[] content)
            throws Exception {
        // The tap must start CaptureImageActivity for a result, and the assert fails at once if
        // the grid started anything else.
        grid.get().findViewById(button).performClick();
        Intent camera = shadowOf(grid.get()).getNextStartedActivityForResult().intent;
        assertEquals(CaptureImageActivity.class.getName(), camera.getComponent().getClassName());
        String dataJson = camera.getStringExtra("dataJson");
        // The path is read from the grid's own JSON, so the file is written exactly where the grid
        // will look for it.
        String path = new JSONObject(dataJson).getString("filepath");
        Files.write(new File(path).toPath(), content);
        // The result is delivered while the grid is paused and the grid resumes afterwards, so its
        // result handling runs before its resume step.
        grid.pause();
        // The same dataJson goes back unchanged in the result intent.
        shadowOf(grid.get()).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("dataJson", dataJson));
        grid.resume();
        return path;
    }

    private static byte[] jpeg() {
        // This is a 640x640 square JPEG. The first test shows that the size settings bring it to
        // 120x120 and that the stamp saves it at 160x120.
        Bitmap photo = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Task 5001 opened as the site lists open it, with a GPS fix at the site. */
    private StartDayActivity openTask() throws Exception {
        // The last known GPS fix is set before the screen is built. The screen is returned only
        // once text_latlng shows the latitude, which proves the fix was read.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5236);
        fix.setLongitude(73.8411);
        fix.setAccuracy(5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // start_id is passed as an int, while campSiteId is a string.
        Intent intent = new Intent(app, StartDayActivity.class).putExtra("day", "")
                .putExtra("type", "to_be_collected").putExtra("campSiteId", "SITE-101").putExtra("start_id", TASK);
        StartDayActivity screen = Robolectric.buildActivity(StartDayActivity.class, intent).setup().get();
        waitUntil(() -> text(screen, R.id.text_latlng).startsWith("Lat: 18.5236"));
        return screen;
    }

    private void download() throws Exception {
        final boolean[] done = {false};
        new GetCapmSitesDataList(app, "", "", "to_be_collected") {
            @Override
            protected void afterExecution(boolean result, String errMsg) {
                // done is set whatever the result, unlike in PendingRecords, so a refused
                // download, as in the entity_id test, still lets the test go on.
                done[0] = true;
            }
        }.execute();
        waitUntil(() -> done[0]);
    }

    private int collectedCount() throws Exception {
        final boolean[] done = {false};
        new GetDailyEvidencesData(app, "") {
            @Override
            protected void afterExecution(boolean result, String errMsg) {
                done[0] = true;
            }
        }.execute();
        waitUntil(() -> done[0]);
        // The count is read back from the EVIDENCES_COLLECTED setting, and an empty setting would
        // make parseInt throw NumberFormatException.
        return Integer.parseInt(SelectQueries.getSetting(app, Settings.EVIDENCES_COLLECTED));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String decode(String base64) {
        // Decodes with Base64.DEFAULT and builds the string with the platform's default charset.
        return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT));
    }
}

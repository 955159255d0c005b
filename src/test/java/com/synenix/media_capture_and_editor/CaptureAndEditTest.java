/*
 * Exercises the media capture library's screens under Robolectric, chaining them by hand. Each
 * test builds CaptureImageActivity or the sample MainActivity, takes the next started intent,
 * builds or answers the screen it names, and feeds the result back. The paths are a photo routed
 * through the image editor, a landscape signature, a video, the switch to the system camera after
 * failures counted per tag in shared preferences, a permission grant, and where the library's
 * logger writes. Static state outlives a single test in one JVM: the library folder,
 * FileProvider's cache, the double-launch timing and the error counters, which setUp and capture
 * reset where needed.
 */
package com.synenix.media_capture_and_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.jaltara.gavi.BuildConfig;
import com.jaltara.gavi.Constants;
import com.jaltara.gavi.OOHDashboardActivity;
import com.jaltara.gavi.Settings;
import com.jaltara.gavi.queries.InsertQueries;
import com.synenix.media_capture_and_editor.Constants_imglib.IntentKeys.ImageEditKeys;
import com.synenix.media_capture_and_editor.newCameraApi.CameraActivity;
import com.synenix.media_capture_and_editor.newCameraApi.VideoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the stroke and white-canvas checks
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureAndEditTest {

    @Before
    public void setUp() {
        // The library's folder and FileProvider's roots are fixed at their first use in this JVM;
        // keep this test's external storage where they point.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants_imglib.fldr).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // All three permissions are granted by default; the permission test denies them itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void photoWithEditGoesThroughTheEditorWhichSavesAStrokeOverTheFile() throws Exception {
        // The photo's target path, sent in dataJson and passed on to both the camera and the
        // editor.
        File file = Commons_imglib.getOutputMediaFile("jpg");
        // A red brush of size 20; the edit options travel as a JSON string nested inside dataJson.
        JSONObject brush = new JSONObject().put(Constants_imglib.Tools.Features.Brush.BRUSH_SIZE, "20")
                .put(Constants_imglib.Tools.Features.Brush.BRUSH_COLOR_CODE, "#FF0000");
        JSONObject data = new JSONObject().put("filepath", file.getAbsolutePath()).put("capture_type", "camera")
                .put("tag", "").put("edit", new JSONObject().put(ImageEditKeys.BRUSH, brush).toString());
        ActivityController<CaptureImageActivity> capture = capture(new Intent().putExtra("dataJson", data.toString()));

        // Even with edit options present, the first screen started is the in-app camera, given the
        // same file path.
        Intent camera = shadowOf(capture.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), camera.getStringExtra("filepath"));
        // the camera screen writes its photo and returns OK
        Commons_imglib.saveBitmapToFile(BitmapFactory.decodeResource(capture.get().getResources(), R.drawable.white_bg), file.getAbsolutePath());
        Intent edit = reply(capture, camera, Activity.RESULT_OK, null);

        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), edit.getStringExtra("filepath"));
        // The editor is built from the exact intent the capture screen produced, so it gets the
        // same filepath and brush options.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        View canvas = editor.findViewById(R.id.drawing_view);
        // Down at the left edge, a move to the middle, and up at the right edge, all on the
        // vertical middle: one horizontal stroke across the canvas.
        touch(canvas, MotionEvent.ACTION_DOWN, 0);
        touch(canvas, MotionEvent.ACTION_MOVE, canvas.getWidth() / 2f);
        touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth());
        editor.findViewById(R.id.edit_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        // One sampled pixel must show the red stroke and one near the top must keep the
        // background's high green, so the stroke was drawn without covering the whole image; the
        // hex string puts the ARGB value in any failure message.
        int stroke = saved.getPixel(32, 24), corner = saved.getPixel(32, 2);
        assertTrue(Integer.toHexString(stroke), Color.red(stroke) > 200 && Color.green(stroke) < 80);
        assertTrue(Integer.toHexString(corner), Color.green(corner) > 200);

        // Answering the editor finishes the capture screen with OK and returns the dataJson string
        // unchanged.
        reply(capture, edit, Activity.RESULT_OK, null);
        assertTrue(capture.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
        assertEquals(data.toString(), shadowOf(capture.get()).getResultIntent().getStringExtra("dataJson"));
    }

    @Test
    public void landscapeSignatureFromTheSampleScreenIsDrawnOnAWhiteCanvasAndShown() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The orientation toggle is clicked before the signature button so that the request asks
        // for landscape, which the editor's requested orientation then confirms.
        main.get().findViewById(R.id.orientation_setting).performClick();
        main.get().findViewById(R.id.cap_digitalsign).performClick();
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<CaptureImageActivity> capture = capture(request);

        // A signature skips the camera, and the capture screen goes straight to the editor.
        Intent edit = shadowOf(capture.get()).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        assertEquals("Digital Signature", editor.getTitle().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        // The blank signature canvas has the library's fixed image size and is white at a sampled
        // interior point.
        Bitmap canvas = ((DrawingView) editor.findViewById(R.id.drawing_view)).getBitmap();
        assertEquals(Constants_imglib.IMG_WIDTH, canvas.getWidth());
        assertEquals(Constants_imglib.IMG_HEIGHT, canvas.getHeight());
        assertEquals(Color.WHITE, canvas.getPixel(800, 600));

        editor.findViewById(R.id.edit_done).performClick();
        // Results are passed up by hand: the editor's code to the capture screen, then the capture
        // screen's code and intent to the sample screen, which must then show an image.
        reply(capture, edit, shadowOf(editor).getResultCode(), null);
        reply(main, request, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
        assertNotNull(((ImageView) main.get().findViewById(R.id.imageview)).getDrawable());
    }

    @Test
    public void videoFromTheSampleScreenReturnsAsSoonAsTheRecorderSucceeds() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.cap_video).performClick();
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<CaptureImageActivity> capture = capture(request);

        Intent recorder = shadowOf(capture.get()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder gets its settings as a JSON string, in which max_duration must read
        // "10000".
        assertEquals("10000", new JSONObject(recorder.getStringExtra("video_settings")).getString("max_duration"));
        String path = recorder.getStringExtra("filepath");
        // The recorder's reply carries the path as image_path, and the capture screen returns OK
        // at once, with no editor step.
        reply(capture, recorder, Activity.RESULT_OK, new Intent().putExtra("image_path", path));
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());

        reply(main, request, Activity.RESULT_OK, shadowOf(capture.get()).getResultIntent());
        // The sample screen reports the saved video in a toast that names the path.
        assertEquals("Video Saved : " + path, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTwoFailuresForATagTheThirdTryUsesTheSystemCamera() throws Exception {
        // Tag shop1 keys the failure counter in shared preferences; each turn of the loop rebuilds
        // the capture screen from the same intent.
        JSONObject data = new JSONObject().put("filepath", Commons_imglib.getOutputMediaFile("jpg").getAbsolutePath()).put("tag", "shop1");
        Intent intent = new Intent().putExtra("dataJson", data.toString());
        for (int attempt = 0; attempt < 2; attempt++) {
            ActivityController<CaptureImageActivity> capture = capture(intent);
            Intent camera = shadowOf(capture.get()).getNextStartedActivity();
            assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
            // the camera screen counts its failure under the tag, then cancels
            ContextCommons_imglib.setErrorCount(capture.get(), camera.getStringExtra("tag"));
            reply(capture, camera, Activity.RESULT_CANCELED, null);
            // A cancelled camera makes the capture screen cancel too.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(capture.get()).getResultCode());
        }

        // After two counted failures, the third launch sends MediaStore.ACTION_IMAGE_CAPTURE with
        // an output URI instead of opening the in-app camera.
        ActivityController<CaptureImageActivity> capture = capture(intent);
        Intent system = shadowOf(capture.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
        assertNotNull(system.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        reply(capture, system, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());

        // the success reset the counter: the built-in camera is back
        Intent next = shadowOf(capture(intent).get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void recreatedBeforeTheSystemCameraReturnsItSendsTheSameSharedFileUri() throws Exception {
        JSONObject data = new JSONObject().put("filepath", Commons_imglib.getOutputMediaFile("jpg").getAbsolutePath()).put("tag", "shop2");
        // Setting shop2's counter to "2" beforehand makes the first launch go straight to the
        // system camera.
        ContextCommons_imglib.storeIntoSharedPrefs(RuntimeEnvironment.getApplication(), "shop2", "2");
        ActivityController<CaptureImageActivity> capture = capture(new Intent().putExtra("dataJson", data.toString()));
        Uri output = shadowOf(capture.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output handed to the system camera is a content URI, not a file URI.
        assertEquals("content", output.getScheme());

        // recreate destroys and rebuilds the activity; the repeated request must carry an equal
        // URI, so the photo lands where the first request pointed.
        capture.recreate();
        Intent system = shadowOf(capture.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.getAction());
        assertEquals(output, system.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void grantingThePhotoPermissionsOpensTheCameraWithoutTheSettingsDialog() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // All three permissions are denied, so the capture screen has to ask for them.
        app.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        JSONObject data = new JSONObject().put("filepath", Commons_imglib.getOutputMediaFile("jpg").getAbsolutePath()).put("tag", "");
        ActivityController<CaptureImageActivity> capture = capture(new Intent().putExtra("dataJson", data.toString()));
        ShadowActivity.PermissionsRequest request = shadowOf(capture.get()).getLastRequestedPermission();
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS; taking it here also removes it from the queue before the
        // camera check.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(capture.get()).getNextStartedActivity().getAction());

        // the user grants both photo permissions (a photo needs no RECORD_AUDIO)
        app.grantPermissions(request.requestedPermissions);
        // The result arrives between pause and resume, as Android delivers it; the two GRANTED
        // entries match the two photo permissions requested.
        capture.pause();
        capture.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        capture.resume();
        // No alert dialog means the prompt for denied permissions was not shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(CameraActivity.class.getName(), shadowOf(capture.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void libraryLogsGoToItsOwnFileUntilTheDashboardSetsTheAppLogger() throws Exception {
        // With no app logger set, the library's logs go to its own log file.
        MediaLib_Logger.setLogger(null);
        MediaLib_Logger.debugLog("CaptureAndEditTest", "before the dashboard");
        assertTrue(read(Constants_imglib.logFileName).contains("before the dashboard"));

        // an up-to-date dashboard (no download, no backup upload); its onCreate sets the logger
        InsertQueries.setSetting(RuntimeEnvironment.getApplication(), Settings.CURRENT_VERSION, BuildConfig.VERSION_NAME);
        // Today's date in MMMddyyyy form marks the routine backup as already done, so the
        // dashboard starts none.
        InsertQueries.setSetting(RuntimeEnvironment.getApplication(), Settings.ROUTINE_BACKUP_DONE,
                new SimpleDateFormat("MMMddyyyy", Locale.US).format(new Date()));
        // CALL_SYNC is a static field, so the value set here is what the dashboard built next
        // reads.
        Constants.CALL_SYNC = 0;
        // Only create is driven, which is enough for the logger to be set.
        Robolectric.buildActivity(OOHDashboardActivity.class).create();
        MediaLib_Logger.debugLog("CaptureAndEditTest", "after the dashboard");
        // After the dashboard, the same call writes to the app's log file and no longer to the
        // library's.
        assertTrue(read(Constants.logFileName).contains("after the dashboard"));
        assertFalse(read(Constants_imglib.logFileName).contains("after the dashboard"));
    }

    /** Starts the capture screen as a caller does; the double-launch guard is for real double taps. */
    private static ActivityController<CaptureImageActivity> capture(Intent intent) {
        // Zeroing the static last-operation time before each build keeps the guard from refusing
        // back-to-back launches within one test.
        Constants_imglib.lastOperationTiming = 0;
        return Robolectric.buildActivity(CaptureImageActivity.class, intent).setup();
    }

    /** Returns a started screen's result the way Android does, and gives the next screen started. */
    private static Intent reply(ActivityController<? extends Activity> controller, Intent request, int resultCode, Intent data) {
        // Android delivers a result to a paused activity and resumes it afterwards; pausing first
        // keeps that order.
        controller.pause();
        shadowOf(controller.get()).receiveResult(request, resultCode, data);
        // A screen that finished while handling the result is not resumed.
        if (!controller.get().isFinishing()) {
            controller.resume();
        }
        // Returns the intent the screen started in response, or null when it started none.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are the same current uptime; y is the view's vertical middle
        // and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    private static String read(String path) throws Exception {
        // Reads the whole file and decodes it as UTF-8.
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }
}

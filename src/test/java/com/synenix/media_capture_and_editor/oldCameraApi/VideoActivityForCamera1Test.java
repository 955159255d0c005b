/*
 * Runs the same checks against both Camera1 video screens. They are started as a back-camera
 * recorder writing take.mp4 in the app's files directory. Each check loops over the two screens
 * and passes the screen's simple name as the assertion message, so a failure shows which screen
 * broke. The screens' private fields mrec and mCamera are read by reflection. The checks are: a
 * recorder whose start throws, the sensor listener after pause and resume, and the preview after a
 * resume that keeps the surface.
 */
package com.synenix.media_capture_and_editor.oldCameraApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.synenix.media_capture_and_editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The Camera1 recorders as CaptureImageActivity.openVideo starts them below API 24. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityForCamera1Test {

    /**
     * Both the loop order and the list contents decide which screens every test covers; a screen
     * added here is checked by all three tests.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(VideoActivityForCamera1.class, VideoActivityForCamera1_OLD.class);

    /** A recorder whose start fails, as MediaRecorder.start does when the camera or encoder refuses. */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingStart extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = ShadowFailingStart.class)
    public void aRecorderThatFailsToStartShowsNoRecordingAndIsReleased() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = start(screen).get();
            activity.findViewById(R.id.picture_).performClick();
            // Taken with the next check, a refused start must leave the timer hidden and the
            // recorder released, not left half-open.
            assertEquals(screen.getSimpleName(), View.INVISIBLE, activity.findViewById(R.id.timer).getVisibility());
            MediaRecorder recorder = ReflectionHelpers.getField(activity, "mrec");
            assertEquals(screen.getSimpleName(), ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        }
    }

    @Test
    public void afterPauseAndResumeTheOrientationIsFollowedAgain() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Without an accelerometer registered, there would be no sensor to listen to and the
        // listener check could not pass.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (Class<? extends Activity> screen : SCREENS) {
            ActivityController<? extends Activity> controller = start(screen).pause().resume();
            assertFalse(screen.getSimpleName(), shadowOf(sensors).getListeners().isEmpty());
            // Pausing the screen before the loop moves on keeps it from still being resumed while
            // the next screen's listeners are checked.
            controller.pause();
        }
    }

    @Test
    public void resumingWhileTheSurfaceStaysRestartsThePreviewOnTheReopenedCamera() {
        for (Class<? extends Activity> screen : SCREENS) {
            ActivityController<? extends Activity> controller = start(screen);
            SurfaceView view = controller.get().findViewById(R.id.surface_camera);
            // The fake holder does not announce the surface on its own, so every callback the
            // screen registered is handed surfaceCreated by hand, as the surface would be on a
            // device.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // a dialog-like screen covers it: paused and resumed, the surface is not recreated
            controller.pause().resume();
            // The camera is read again after resume, so the preview check applies to whichever
            // camera the screen holds at that point.
            Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
            assertTrue(screen.getSimpleName(), shadowOf(camera).isPreviewing());
        }
    }

    /**
     * setup() carries the screen through creation to the resumed state. Both screens receive the
     * same file path and the tag "video_0".
     */
    private static ActivityController<? extends Activity> start(Class<? extends Activity> screen) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "take.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("camera_type", "back")
                .putExtra("filepath", file.getAbsolutePath()).putExtra("tag", "video_0");
        return Robolectric.buildActivity(screen, intent).setup();
    }
}

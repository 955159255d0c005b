/*
 * Tests CameraActivity on its own, launched with the extras CaptureImageActivity sends, on both
 * its failure path and its capture path. Helpers register a back camera with the shadowed
 * CameraManager and fire the TextureView's availability callback by hand. The error counter in
 * shared preferences under TAG shows whether a failure was counted. The capture test feeds bytes
 * straight into saveImage, because no image ever reaches the activity otherwise.
 */
package com.synenix.media_capture_and_editor.newCameraApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;

import com.synenix.media_capture_and_editor.ContextCommons_imglib;
import com.synenix.media_capture_and_editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.nio.file.Files;

/** CameraActivity as CaptureImageActivity.openCamera starts it (request 101). */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Tag under which the activity counts its failures in shared preferences.
     */
    static final String TAG = "site_photo";

    /**
     * Target file in the emulated external storage; the capture test compares its bytes.
     */
    static File file() {
        return new File(Environment.getExternalStorageDirectory(), "capture.jpg");
    }

    /**
     * Sets camera_type back, the file path and the tag on an explicit intent for the given screen.
     */
    static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("camera_type", "back")
                .putExtra("filepath", file().getAbsolutePath()).putExtra("tag", TAG);
    }

    static String errorCount() {
        // The default "0" means no failure has been stored for TAG yet.
        return ContextCommons_imglib.readFromSharedPrefs(RuntimeEnvironment.getApplication(), TAG, "0");
    }

    static void addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // A back-facing lens with sensor orientation 90, registered below under id "0".
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // The builder takes the HAL format: JPEG is HAL_PIXEL_FORMAT_BLOB (0x21).
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21, new Size(640, 480)).build());
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", characteristics);
    }

    /** What the framework does once the TextureView is first drawn (Robolectric draws none). */
    static void showTexture(Activity activity) {
        TextureView view = activity.findViewById(R.id.texture);
        // A SurfaceTexture on texture name 0 gives the view a surface, and the listener is called
        // at 640x480, the camera's only output size; idling the main looper then runs whatever the
        // callback posted.
        view.setSurfaceTexture(new SurfaceTexture(0));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(view.getSurfaceTexture(), 640, 480);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutCameraCountsTheErrorOnceAndCancels() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent(CameraActivity.class)).setup();

        // No camera was added, so opening fails: the count becomes "1" and the activity finishes
        // cancelled.
        assertEquals("1", errorCount());
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        // The same screen failing again does not count again.
        controller.pause().resume();
        assertEquals("1", errorCount());
    }

    @Test
    public void captureWritesTheJpegToFilepathAndReturnsOk() throws Exception {
        addBackCamera();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                intent(CameraActivity.class).putExtra("cam_orientation", "landscape")).setup().get();
        showTexture(activity);
        // A non-null session shows that the preview session opened once the surface was available.
        assertNotNull(activity.session);

        activity.findViewById(R.id.picture_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taking a picture with a working camera counts no failure.
        assertEquals("0", errorCount());

        // Robolectric's camera delivers no image: hand on what onImageAvailable reads from it.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // saveImage receives arbitrary bytes; the file must hold exactly those bytes, and the
        // result must name the file as image_path.
        activity.saveImage(jpeg);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file().getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("image_path"));
        assertArrayEquals(jpeg, Files.readAllBytes(file().toPath()));
    }
}

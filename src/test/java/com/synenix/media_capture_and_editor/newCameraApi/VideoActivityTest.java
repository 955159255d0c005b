/*
 * Records a video with settings passed as JSON, lets the take end on its own at max_duration,
 * discards it for a retake, then records again and returns the file. The test is one continuous
 * flow because each step relies on the state the previous one leaves behind. The camera, intent,
 * texture, output file and error counter come from CameraActivityTest helpers.
 */
package com.synenix.media_capture_and_editor.newCameraApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import com.synenix.media_capture_and_editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** VideoActivity as CaptureImageActivity.openVideo starts it (request 101). */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void recordsWithTheSettingsRetakesAndReturnsTheFile() throws Exception {
        CameraActivityTest.addBackCamera();
        // The profile asks for 500000 bps, but the intent's video_settings asks for "2000000". The
        // assertion on the bitrate further down expects 2000000, so the extra has to override the
        // profile. H264 has no override, so it has to come through from the profile unchanged.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                500000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, CameraActivityTest.intent(VideoActivity.class)
                .putExtra("video_settings", "{\"video_encoding_bitrate\":\"2000000\",\"max_duration\":\"5000\"}")).setup().get();
        CameraActivityTest.showTexture(activity);
        File file = CameraActivityTest.file();
        View record = activity.findViewById(R.id.picture_);

        record.performClick();
        // Runs the work posted to the main looper, so the recorder is started before its shadow is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaRecorder recorder = shadowOf(activity.mrec);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(5000, recorder.getMaxDuration());
        assertEquals(2000000, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
        assertEquals(file.getAbsolutePath(), recorder.getOutputPath());

        // The countdown ends the take at max_duration; cancel deletes it for a retake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // Once the simulated 5000 ms have passed, the recorder is expected back in its initial
        // state.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        // Writes one byte to the output file so it exists, and its deletion on cancel can be seen.
        Files.write(file.toPath(), new byte[] {1});
        activity.findViewById(R.id.cancel_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, record.getVisibility());

        // The first click starts a second take and the second click after idling ends it; done
        // then hands back the same file under the key "image_path".
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        record.performClick();
        activity.findViewById(R.id.done_).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("image_path"));
        assertEquals("0", CameraActivityTest.errorCount());
    }
}

/*
 * Records video with Camera2 into mFile through a MediaRecorder fed from a camera surface.
 * startCameraPreview opens a session with only the preview. A picture_ tap calls startRecording,
 * which prepares a new recorder and restarts the session with the recorder's surface;
 * sessionStarted sees that surface, repeats a record request into both surfaces and starts the
 * recorder. The take ends on a second tap or when the countdown runs out.
 * stopVideoCapture_N_ShowPreview then closes the session, stops the recorder and shows a
 * thumbnail. The fields recorderSurface, isRecording and isImgPreviewEnable carry the state
 * between these steps, and onClick branches on them.
 */
package com.synenix.media_capture_and_editor.newCameraApi;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synenix.media_capture_and_editor.Constants_imglib.IntentKeys.VideoSettings;
import com.synenix.media_capture_and_editor.MediaLib_Logger;
import com.synenix.media_capture_and_editor.R;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Records a video into filepath: the Camera2 counterpart of VideoActivityForCamera1, with the
 * same video_settings, countdown, retake (cancel_) and done (done_, RESULT_OK with "image_path").
 */
public class VideoActivity extends Camera2Activity implements View.OnClickListener
{

    /**
     * A new recorder is made for each take; the previous one is released first.
     */
    MediaRecorder mrec;
    /**
     * Non-null only from startRecording until stopRecording; sessionStarted uses it to choose the
     * record or the preview request.
     */
    private Surface recorderSurface;
    private ImageView previewImage;
    private ImageButton startRecordingBtn, done, cancel;
    private TextView textTimer;
    private CountDownTimer countDownTimer;
    /**
     * Decides whether a picture_ tap stops the take or starts a new one.
     */
    private boolean isRecording = false;
    /**
     * True while a take's thumbnail is shown; startCameraPreview does nothing until
     * removePreviewImage clears it.
     */
    private boolean isImgPreviewEnable = false;
    /**
     * Starts empty so every opt lookup falls back to its default.
     */
    private JSONObject videoSettings = new JSONObject();
    /**
     * Kept in milliseconds as text (150000 is 150 s); startRecording overwrites it, and both the
     * recorder limit and the countdown read it.
     */
    private String maxDuration = "150000";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // An extra that is not valid JSON is caught below, and the settings stay empty.
            if (getIntent().hasExtra("video_settings"))
            {
                videoSettings = new JSONObject(getIntent().getStringExtra("video_settings"));
            }
        }
        catch (Exception e)
        {
            MediaLib_Logger.errorLog(TAG, e);
            videoSettings = new JSONObject();
        }
        done = findViewById(R.id.done_);
        cancel = findViewById(R.id.cancel_);
        textTimer = findViewById(R.id.timer);
        startRecordingBtn = findViewById(R.id.picture_);
        previewImage = findViewById(R.id.previewImage);
    }

    /** While the thumbnail of a take is shown, the preview waits for a retake. */
    @Override
    void startCameraPreview()
    {
        MediaLib_Logger.debugLog(TAG, "startCameraPreview");
        if (!isImgPreviewEnable)
        {
            // The no-argument startSession adds no recorder surface, so sessionStarted takes its
            // preview branch.
            startSession();
            setPreviewUI();
        }
    }

    @Override
    void sessionStarted() throws CameraAccessException
    {
        if (recorderSurface != null)
        {
            // The recorder starts only once the session is configured and both surfaces receive
            // TEMPLATE_RECORD frames, so the first frames reach a running recorder.
            repeat(CameraDevice.TEMPLATE_RECORD, previewSurface, recorderSurface);
            mrec.start();
        }
        else
        {
            repeat(CameraDevice.TEMPLATE_PREVIEW, previewSurface);
        }
    }

    /**
     * Sets up the recorder from video_settings (absent keys fall back to 480p, the profile's bit
     * rate, H264, AAC and 150 s) and starts a session into it; recording starts once the session
     * is configured. A non-numeric quality or max duration keeps its default; another bad setting
     * skips the rest of the settings, as in VideoActivityForCamera1.
     */
    protected void startRecording() throws IOException
    {
        MediaLib_Logger.debugLog(TAG, "startRecording");
        // Drops any recorder left from an earlier take before building a new one.
        releaseMediaRecorder();
        mrec = new MediaRecorder();
        // Both sources are set before setOutputFormat, which MediaRecorder requires.
        mrec.setAudioSource(MediaRecorder.AudioSource.MIC);
        mrec.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        try
        {
            MediaLib_Logger.debugLog(TAG, "video settings: " + videoSettings.toString());
            String videoQuality = String.valueOf(videoSettings.optInt(VideoSettings.VIDEO_QUALITY, CamcorderProfile.QUALITY_480P));
            // The default "0" means the profile's bit rate is used: "2000000" gives 2,000,000,
            // while an absent or zero value falls back to profile.videoBitRate.
            String videoEncodingBitrate = videoSettings.optString(VideoSettings.VIDEO_ENCODING_BITRATE, "0");
            String videoEncoderType = videoSettings.optString(VideoSettings.VIDEO_ENCODER_TYPE, String.valueOf(MediaRecorder.VideoEncoder.H264));
            String audioEncoderType = videoSettings.optString(VideoSettings.AUDIO_ENCODER_TYPE, String.valueOf(MediaRecorder.AudioEncoder.AAC));
            // The current maxDuration serves as the fallback, so a take without MAX_DURATION keeps
            // the previous value.
            maxDuration = String.valueOf(videoSettings.optInt(VideoSettings.MAX_DURATION, Integer.parseInt(maxDuration)));

            // The profile's fields are set one by one (not setProfile) so the encoders can differ.
            CamcorderProfile profile = CamcorderProfile.get(Integer.parseInt(cameraId), Integer.parseInt(videoQuality));
            // cameraId is parsed as an int for CamcorderProfile; a non-numeric id throws before
            // any of these setters run.
            mrec.setOutputFormat(profile.fileFormat);
            mrec.setVideoFrameRate(profile.videoFrameRate);
            mrec.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            int bitRate = Integer.parseInt(videoEncodingBitrate);
            mrec.setVideoEncodingBitRate(bitRate > 0 ? bitRate : profile.videoBitRate);
            mrec.setVideoEncoder(Integer.parseInt(videoEncoderType));
            mrec.setAudioEncodingBitRate(profile.audioBitRate);
            mrec.setAudioChannels(profile.audioChannels);
            mrec.setAudioSamplingRate(profile.audioSampleRate);
            mrec.setAudioEncoder(Integer.parseInt(audioEncoderType));
            mrec.setMaxDuration(Integer.parseInt(maxDuration));
        }
        catch (Exception e)
        {
            // The recorder keeps whatever was set before the failure; if that makes prepare throw,
            // onClick reports a camera failure.
            MediaLib_Logger.debugLog(TAG, "Error in applying video settings");
            MediaLib_Logger.errorLog(TAG, e);
        }
        mrec.setOutputFile(mFile.getAbsolutePath());
        // Stores the current orientation as a rotation hint in the output file.
        mrec.setOrientationHint(getOrientation());
        // prepare has to come before getSurface, because a SURFACE video source has no surface
        // until then.
        mrec.prepare();
        recorderSurface = mrec.getSurface();
        // The recorder does not start here; sessionStarted starts it once the new session is
        // configured.
        startSession(recorderSurface);
    }

    /** The session is closed first so the camera stops feeding the recorder before it stops. */
    protected void stopRecording()
    {
        MediaLib_Logger.debugLog(TAG, "stopRecording");
        closeSession();
        // Cleared so the next session takes the preview branch in sessionStarted.
        recorderSurface = null;
        try
        {
            if (mrec != null)
            {
                // stop throws when the recorder never started or got no frames; the exception is
                // printed and the flow goes on.
                mrec.stop();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void releaseMediaRecorder()
    {
        MediaLib_Logger.debugLog(TAG, "releaseMediaRecorder");
        if (mrec != null)
        {
            mrec.reset();
            mrec.release();
            mrec = null;
        }
    }

    @Override
    void releaseAllResources()
    {
        // The timer is cancelled first so onFinish cannot fire after release. The take is stopped
        // before the recorder is released, and the base resources go last.
        cancelTimer();
        stopRecording();
        releaseMediaRecorder();
        super.releaseAllResources();
    }

    private void startTimer()
    {
        MediaLib_Logger.debugLog(TAG, "startTimer");
        textTimer.setVisibility(View.VISIBLE);
        // The countdown lasts the recorder's max duration and ends the take when it runs out.
        countDownTimer = new CountDownTimer(Integer.parseInt(maxDuration), 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Minutes follow a literal 0; for example, 95,000 ms left gives 1 minute and 95 %
                // 60 = 35 seconds, shown as "01 : 35 ".
                textTimer.setText(String.format("0%d : %02d ", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
            }

            @Override
            public void onFinish()
            {
                // The countdown running out ends the take the same way a second tap does.
                stopVideoCapture_N_ShowPreview();
            }
        }.start();
    }

    public void cancelTimer()
    {
        MediaLib_Logger.debugLog(TAG, "cancelTimer");
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        // The timer text is hidden whether or not a countdown was running.
        textTimer.setVisibility(View.INVISIBLE);
    }

    void setupRecordingUi()
    {
        isRecording = true;
        startTimer();
        // While recording, the same button shows the stop icon.
        startRecordingBtn.setImageResource(R.drawable.pause_video_24dp);
    }

    /** Stops the take and shows its thumbnail with the done and retake buttons. */
    void stopVideoCapture_N_ShowPreview()
    {
        MediaLib_Logger.debugLog(TAG, "stopVideoCapture_N_ShowPreview");
        isRecording = false;
        // The recorder is stopped before the thumbnail is made, so the file is final when it is
        // read.
        stopRecording();
        cancelTimer();
        startRecordingBtn.setVisibility(View.INVISIBLE);
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        previewImage.setImageBitmap(thumbnail);
        previewImage.setVisibility(View.VISIBLE);
        textureView.setVisibility(View.INVISIBLE);
        // Blocks startCameraPreview so the closed session is not reopened under the thumbnail.
        isImgPreviewEnable = true;
        done.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
    }

    void setPreviewUI()
    {
        MediaLib_Logger.debugLog(TAG, "setPreviewUI");
        isRecording = false;
        done.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);
        cancelTimer();
        // Restores the start icon that setupRecordingUi replaced.
        startRecordingBtn.setImageResource(R.drawable.video_start_24dp);
        startRecordingBtn.setVisibility(View.VISIBLE);
    }

    void removePreviewImage()
    {
        MediaLib_Logger.debugLog(TAG, "removePreviewImage");
        previewImage.setImageDrawable(null);
        previewImage.setVisibility(View.GONE);
        textureView.setVisibility(View.VISIBLE);
        // Clearing the flag lets the next startCameraPreview open the preview again.
        isImgPreviewEnable = false;
    }

    /**
     * The buttons of the layout (onClick): done_ returns the take, cancel_ deletes it for a retake
     * to the same path, picture_ starts or stops recording. A recorder that cannot start counts as
     * a camera failure.
     */
    @Override
    public void onClick(View view)
    {
        MediaLib_Logger.debugLog(TAG, "in onClick");
        if (view.getId() == R.id.done_)
        {
            // The recorded file is kept and handed back as the result.
            returnResultOK();
        }
        else if (view.getId() == R.id.cancel_)
        {
            // Deletes the take so the retake writes a new file at the same path.
            mFile.delete();
            // Must run before startCameraPreview, which would otherwise return at once while
            // isImgPreviewEnable is true.
            removePreviewImage();
            startCameraPreview();
        }
        else if (isRecording)
        {
            MediaLib_Logger.debugLog(TAG, "recording stop");
            stopVideoCapture_N_ShowPreview();
        }
        else
        {
            try
            {
                startRecording();
                // The recording UI and timer are set only after the recorder was prepared and its
                // session requested.
                setupRecordingUi();
            }
            catch (Exception e)
            {
                MediaLib_Logger.errorLog(TAG, e);
                cameraFailed();
            }
        }
    }
}

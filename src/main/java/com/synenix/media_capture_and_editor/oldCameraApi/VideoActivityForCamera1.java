/*
 * Records one video at a time with the legacy Camera and MediaRecorder APIs into the file named by
 * the "filepath" intent extra, then lets the user keep it, discard it and record again, or play
 * it. onResume enables an orientation listener and opens the camera, and the surface callback
 * starts the live preview. A click on the picture_ view, handled in onClick, starts a
 * MediaRecorder configured from an optional "video_settings" JSON extra, along with a countdown
 * that stops capture when the maximum duration runs out. Stopping swaps the live surface for a
 * thumbnail and shows done, cancel and play controls; onPause releases the listener, recorder and
 * camera.
 */
package com.synenix.media_capture_and_editor.oldCameraApi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.synenix.media_capture_and_editor.ContextCommons_imglib;
import com.synenix.media_capture_and_editor.MediaLib_Logger;
import com.synenix.media_capture_and_editor.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VideoActivityForCamera1 extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback
{

    private final String TAG = VideoActivityForCamera1.class.getSimpleName();
    private Camera mCamera;
    private ImageView previewImage;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Last raw reading from the orientation listener, in degrees or -1; read only when a recording
     * starts, through getCorrectedOrientation.
     */
    private int finalOrientationValue = 0;
    /**
     * Overwritten with 90 on every getCorrectedOrientation call before it is used.
     */
    private int deviceSensorConstant = 0;
    private OrientationEventListener mOrientationEventListener = null;
    /**
     * Replaced by a fresh recorder in startRecording and set to null by releaseMediaRecorder, so
     * code that touches it must allow for null.
     */
    public MediaRecorder mrec = new MediaRecorder();
    /**
     * Output file built from the "filepath" extra; it stays null when that extra is absent.
     */
    private File mFile;
    private ImageButton startRecordingBtn, playVidoeBtn, done, cancel;
    /**
     * Decides whether a click on the record view starts or stops capture.
     */
    private boolean isRecording = false;
    private CountDownTimer countDownTimer;
    private TextView textTimer;
    /**
     * Holds 90 for the preview display, then the orientation hint chosen when recording starts.
     */
    private int videoOrien = 0;
    /**
     * True while the thumbnail replaces the live surface; startCameraPreview does nothing while it
     * is set, so a surface callback cannot bring back the live camera over a finished take.
     */
    private boolean isImgPreviewEnable = false;
    /**
     * Falls back to an empty object when the extra is missing or not valid JSON, which makes
     * startRecording use its defaults.
     */
    private JSONObject videoSettings = new JSONObject();
    /**
     * Maximum length in milliseconds, kept as a string; it drives both the recorder's max duration
     * and the countdown, and "max_duration" in the settings can replace it.
     */
    private String maxDuration = "150000";
    /**
     * Guards setErrorCount so that only the first error of this activity instance is counted.
     */
    private boolean errorNoted = false;
    private String tagFromJson = "";
    /**
     * Set and cleared by the surface callbacks; lets init start the preview at once when the
     * surface already exists.
     */
    private boolean isSurfaceReady = false;

    /**
     * Sets up a full-screen window, reads the file path, settings and tag extras, finds the views
     * and wires the done, cancel and play buttons. Camera opening is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            MediaLib_Logger.debugLog(TAG, "in onCreate");
            try
            {
                // Window features have to be requested before setContentView adds content, which
                // is why this runs first.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                View decorView = getWindow().getDecorView();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // Hide the status and navigation bars for immersive fullscreen.
                    int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            setContentView(R.layout.activity_video_for_camera1);

            // The path is read again on cancel, so the same file is reused for each retake.
            if (getIntent() != null && getIntent().hasExtra("filepath"))
            {
                mFile = new File(getIntent().getStringExtra("filepath"));
            }

            try
            {
                if(getIntent().hasExtra("video_settings"))
                {
                    videoSettings = new JSONObject(getIntent().getStringExtra("video_settings"));
                }
            }
            catch (Exception e)
            {
                MediaLib_Logger.errorLog(TAG, e);
                videoSettings = new JSONObject();
            }

            if(getIntent().hasExtra("tag"))
            {
                tagFromJson = getIntent().getStringExtra("tag");
            }

            done = findViewById(R.id.done_);
            cancel = findViewById(R.id.cancel_);
            textTimer = findViewById(R.id.timer);

            playVidoeBtn = findViewById(R.id.videoPlayBtn);
            startRecordingBtn = findViewById(R.id.picture_);
            surfaceView = findViewById(R.id.surface_camera);
            previewImage = findViewById(R.id.previewImage);

            try
            {
                setOrientationListener();
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
            // Releases the camera and recorder first, then returns the recorded path under the
            // "image_path" key with RESULT_OK.
            done.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        releaseAllResources();

                        Intent i = new Intent();
                        i.putExtra("image_path", mFile.getAbsolutePath());
                        setResult(RESULT_OK, i);
                        finish();
                    }
                    catch (Exception e)
                    {
                        MediaLib_Logger.errorLog(TAG, e);
                    }
                }
            });

            // Discards the take: deletes the file, rebuilds mFile from the same extra and returns
            // to the live camera.
            cancel.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    /** Deleting captured video file*/
                    try
                    {
                        mFile.delete();
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            e.printStackTrace();
                        }
                        catch (Exception f)
                        {
                            MediaLib_Logger.errorLog(TAG, f);
                            return;
                        }

                    }

                    try
                    {
                        mFile = new File(getIntent().getStringExtra("filepath"));
                        // Clearing the thumbnail also resets isImgPreviewEnable, which
                        // startCameraPreview needs in order to run.
                        removePreviewImage();
                        startCameraPreview();
                    }
                    catch (Exception e)
                    {
                        MediaLib_Logger.errorLog(TAG, e);
                    }

                }
            });

            playVidoeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    MediaLib_Logger.debugLog(TAG, "play video button pressed");
                    try
                    {

                        // Builds a content URI through the app's FileProvider, whose authority is
                        // the package name plus ".fileprovider", and grants read access so the
                        // external player can open the file.
                        if (mFile != null && mFile.exists())
                        {
                            Uri videoURI = FileProvider.getUriForFile(VideoActivityForCamera1.this, getApplicationContext().
                                    getPackageName() + ".fileprovider", mFile);

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(videoURI, "video/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(VideoActivityForCamera1.this, "Invalid Video file", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        MediaLib_Logger.errorLog(TAG, e);
                    }
                }
            });

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            setErrorCount();
        }
    }

    /**
     * Opens the default (back) camera. The preview starts when the surface callback calls
     * surfaceCreated, or here at once when the surface outlived the pause.
     */
    private void init()
    {
        // Camera.open gives the first back-facing camera, or null when there is none;
        // startCameraPreview then shows a toast and finishes.
        MediaLib_Logger.debugLog(TAG, "init");
        try
        {
            mCamera = Camera.open();
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // When the surface already exists, surfaceCreated may not run again, so the preview is
            // started here.
            if (isSurfaceReady)
                startCameraPreview();
        }
        catch (Exception e)
        {
            MediaLib_Logger.errorLog(TAG, e);
            setErrorCount();
        }
    }

    /**
     * Pairs with onPause: the listener is enabled and the camera reopened on each resume, because
     * onPause releases both.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MediaLib_Logger.debugLog(TAG, "in onResume");
        try
        {
            setOrientationListener();
            init();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onPause()
    {
        // The timer and flag are reset first; releaseAllResources then stops the recorder and
        // frees the camera so other apps can open it.
        super.onPause();
        MediaLib_Logger.debugLog(TAG, "in onPause");
        stopVideoPreview_onPause();
        releaseAllResources();
    }

    /**
     * Sets RESULT_CANCELED after releasing the camera and recorder.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        MediaLib_Logger.debugLog(TAG, "onBackPressed");
        try
        {
            releaseAllResources();
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Method to record an error count for the current tag, unless one was already noted.
     */
    void setErrorCount()
    {
        if (!errorNoted)
        {
            errorNoted = true;
            ContextCommons_imglib.setErrorCount(VideoActivityForCamera1.this, tagFromJson);
        }
        else
        {
            MediaLib_Logger.debugLog(TAG, "Error already noted");
        }
    }

    /**
     * Disables the listener, stops capture, releases the recorder and finally the camera. Each
     * step has its own try so a failed stop still lets the camera be released.
     * releaseMediaRecorder comes before releaseCamera because it calls lock on the still-open
     * camera. The listener is expected to exist, since setOrientationListener runs in onCreate.
     */
    void releaseAllResources()
    {
        MediaLib_Logger.debugLog(TAG, "releaseAllResources");
        try
        {
            if (mOrientationEventListener.canDetectOrientation())
            {
                mOrientationEventListener.disable();
            }
            try
            {
                stopRecording();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                releaseMediaRecorder();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                releaseCamera();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The listener is created only when none exists or the existing one cannot detect orientation,
     * and is enabled again on every call, since onPause disables it. It just records the last raw
     * reading in degrees, which can be -1 when the orientation is unknown.
     */
    public void setOrientationListener()
    {
        MediaLib_Logger.debugLog(TAG, "setOrientationListener");
        if (mOrientationEventListener == null || !mOrientationEventListener.canDetectOrientation())
        {
            mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
            {
                @Override
                public void onOrientationChanged(int orientation)
                {
                    // Monitors orientation values to determine the target rotation value
                    MediaLib_Logger.debugLog(TAG, "****** Orientation Value :" + orientation);

                    // Only stored here; nothing reacts until the next recording start reads it.
                    finalOrientationValue = orientation;

                }
            };
            mOrientationEventListener.enable();
        }

        if (mOrientationEventListener.canDetectOrientation())
        {
            mOrientationEventListener.enable();
        }

    }

    /**
     * Maps the last sensor orientation to a rotation hint rounded to a multiple of 90 degrees.
     */
    int getCorrectedOrientation()
    {
        MediaLib_Logger.debugLog(TAG, "getCorrectedOrientation");
        // Worked cases: a reading of 0 gives 0+90=90, rounded to 90, so 90. A reading of 90 gives
        // 180; that reading lies in 40..100, so the method returns -180 and startRecording's
        // Math.abs turns it back into 180. A reading of 270 gives 360, folded to 0. A reading of
        // 330 gives 420, which rounds to 450, but a reading of 315 or more yields 90.
        int orientation = finalOrientationValue;
        int result = orientation;
        try
        {
            MediaLib_Logger.debugLog(TAG, "****** final Orientation Value :" + orientation);
            deviceSensorConstant = 90;

            // Both sides of the comparison are the same constant, so sign is +1 and result is the
            // reading plus 90.
            int sign = 90 == 90 ? +1 : -1;

            result = orientation + sign * deviceSensorConstant;
            MediaLib_Logger.debugLog(TAG, "original result :" + result);

            // The reading is at least -1, so result is at least 89; abs leaves it unchanged and
            // the sign checks that follow leave r as it is.
            int res = Math.abs(result);

            MediaLib_Logger.debugLog(TAG, "math.abs result:" + res);

            int r = round(res);

            // Since r is a multiple of 90, only 360 lands here; that covers readings 226 through
            // 315. Resetting orientation to 0 also keeps the two range checks below from firing,
            // so these readings give 0.
            if (r >= 360 && r <= 400)
            {
                orientation = 0;
                r = 0;
            }

            if (res != result)
            {
                r = -r;
            }

            MediaLib_Logger.debugLog(TAG, "RESULT : " + result);
            MediaLib_Logger.debugLog(TAG, "ROUND OFF ORIENTATION: " + (res != result ? -r : r));

            result = r;

            // Readings from 316 up round to 450 and are mapped to 90 here; a reading of 315 was
            // already reset to 0 above.
            if (orientation >= 315)
            {
                MediaLib_Logger.debugLog(TAG, "res temp : " + orientation);
                res = 90;
            }
            else
            {
                res = r;
            }

            // The minus sign only changes what is logged and returned, because startRecording
            // takes the absolute value before using it.
            if ((orientation >= 40 && orientation <= 100) || (orientation >= 200 && orientation <= 280))
            {
                res = -res;
            }

            result = res;

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }


        MediaLib_Logger.debugLog(TAG, "final result : " + result);
        return result;
    }

    /**
     * Rounds to the nearest multiple of 90, with ties going down: 135 gives 90 and 136 gives 180.
     * Callers pass a non-negative value, so integer division floors as intended.
     */
    int round(int input)
    {

        int a = (input / 90) * 90;
        MediaLib_Logger.debugLog("CAMERAC", "A = " + a);
        int b = a + 90;
        MediaLib_Logger.debugLog("CAMERAC", "B = " + b);
        int rounded = (input - a) > (b - input) ? b : a;
        MediaLib_Logger.debugLog(TAG,"INPUT: " +input);
        MediaLib_Logger.debugLog(TAG, "output: "+rounded);
        return rounded;


    }

    /**
     * Counts down from maxDuration in one-second ticks and stops capture when it reaches zero,
     * matching the recorder's own max duration.
     */
    private void startTimer()
    {
        MediaLib_Logger.debugLog(TAG, "startTimer");
        try
        {
            /** Starting timer*/
            textTimer.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(Integer.parseInt(maxDuration), 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // The display shows minutes with a literal leading 0 and two-digit seconds:
                    // 75000 ms shows "01 : 15 " and 65000 ms shows "01 : 05 ".
                    textTimer.setText("" + String.format("0%d : %02d ",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));

                }

                @Override
                public void onFinish()
                {
                    // Ends the take and shows the thumbnail as if the user had pressed stop.
                    stopVideoCapture_N_ShowPreview();
                }
            };
            countDownTimer.start();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Called only after startRecording succeeds, so the timer reads any maxDuration that the
     * settings replaced.
     */
    void setupRecordingUi()
    {
        try
        {
            isRecording = true;
            startTimer();
            playVidoeBtn.setVisibility(View.GONE);
            startRecordingBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause_video_24dp));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resets only the recording flag and timer; stopping the recorder is left to
     * releaseAllResources, which onPause calls next.
     */
    void stopVideoPreview_onPause()
    {
        isRecording = false;
        cancelTimer();
        textTimer.setVisibility(View.INVISIBLE);

    }

    /**
     * Posted to the UI thread so it can be called from the timer as well as from onClick.
     */
    void stopVideoCapture_N_ShowPreview()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    isRecording = false;
                    // The recorder is stopped before the thumbnail is built, so setPreviewImage
                    // reads a finished file.
                    stopRecording();
                    cancelTimer();
                    textTimer.setVisibility(View.INVISIBLE);
                    startRecordingBtn.setVisibility(View.INVISIBLE);

                    setPreviewImage();

                    //yes no options for retake option
                    showYesNoOptions();
                    playVidoeBtn.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the controls to the ready-to-record state; startCameraPreview calls it once the
     * preview is running.
     */
    void setPreviewUI()
    {
        MediaLib_Logger.debugLog(TAG, "setPreviewUI");
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    isRecording = false;
                    //hide yes or no options to retake video
                    hideYesNoOptions();
                    playVidoeBtn.setVisibility(View.GONE);

                    //check for timer
                    cancelTimer();

                    //start recording button
                    startRecordingBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_start_24dp));
                    startRecordingBtn.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

    }

    /**
     * No timer exists before the first recording, hence the null check.
     */
    public void cancelTimer()
    {
        MediaLib_Logger.debugLog(TAG, "cancelTimer");
        try
        {
            if (countDownTimer != null)
                countDownTimer.cancel();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    void showYesNoOptions()
    {
        done.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
    }

    void hideYesNoOptions()
    {
        done.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view)
    {
        MediaLib_Logger.debugLog(TAG, "in onClick");
        try
        {
            // The same view starts and stops capture, chosen by isRecording.
            if (view.getId() == R.id.picture_)
            {

                if (isRecording)
                {
                    // stop recording and release camera
                    MediaLib_Logger.debugLog(TAG, "recording stop");
                    stopVideoCapture_N_ShowPreview();
                    isRecording = false;
                }
                else
                {
                    // If starting fails, isRecording stays false and the UI is not switched, so
                    // the next click tries to start again.
                    try
                    {
                        startRecording();
                        isRecording = true;
                        setupRecordingUi();
                    }
                    catch (Exception e)
                    {
                        Log.i(null, "Problem Start" + e.getMessage());
                        mrec.release();
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Shows the live surface again and clears isImgPreviewEnable so startCameraPreview can run.
     */
    void removePreviewImage()
    {
        try
        {
            MediaLib_Logger.debugLog(TAG, "setPreviewImage");
            previewImage.setImageDrawable(null);
            previewImage.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            isImgPreviewEnable = false;
        }
        catch(Exception e)
        {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }

    void setPreviewImage()
    {
        MediaLib_Logger.debugLog(TAG, "setPreviewImage");
        try
        {
            // createVideoThumbnail can return null for an unreadable file, in which case the image
            // is just cleared.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);

            previewImage.setImageBitmap(thumbnail);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs even when the thumbnail failed, so the UI still switches to the review state.
        try
        {
            previewImage.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            isImgPreviewEnable = true;
        }
        catch (Exception e)
        {
            MediaLib_Logger.errorLog(TAG, e);
        }
    }


    /**
     * Binds the open camera to the surface in a fixed 90-degree display orientation and starts the
     * preview. It needs a ready surface, so it is called from surfaceCreated, from init when
     * isSurfaceReady is set, and after a cancel.
     */
    private void startCameraPreview()
    {
        MediaLib_Logger.debugLog(TAG, "startCameraPreview");
        try
        {
            if(!isImgPreviewEnable)
            {
                //add cameraView as main view
                removePreviewImage();
                if (mCamera != null)
                {
                    // The parameters are read and written back unchanged.
                    Camera.Parameters params = mCamera.getParameters();
                    mCamera.setParameters(params);
                    videoOrien = 90;

                    MediaLib_Logger.debugLog(TAG, "VIDEO ORIENTATION :" + videoOrien);
                    mCamera.setDisplayOrientation(videoOrien);
                    try
                    {
                        mCamera.setPreviewDisplay(surfaceHolder);
                        mCamera.startPreview();
                        setPreviewUI();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Camera not available!", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            setErrorCount();
        }
    }

    /**
     * Builds a new recorder for each take. The calls follow MediaRecorder's required order: camera
     * and sources, then profile and encoders, then preview surface and output file, then prepare
     * and start. Failures are logged and rethrown so onClick can release the recorder.
     */
    protected void startRecording() throws IOException
    {
        MediaLib_Logger.debugLog(TAG, "startRecording");
        try
        {
            // The previous take's recorder is reset and released, and the camera relocked, before
            // the camera is unlocked again and handed to the new recorder.
            releaseMediaRecorder();
            mrec = new MediaRecorder();
            mCamera.unlock();
            mrec.setCamera(mCamera);


            mrec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mrec.setAudioSource(MediaRecorder.AudioSource.MIC);

            // Kept at 480P whatever the settings say; it is used only for the frame rate below.
            CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);

            String videoQuality = String.valueOf(CamcorderProfile.QUALITY_480P);
            String videoEncodingBitrate = "0";
            String videoEncoderType = String.valueOf(MediaRecorder.VideoEncoder.H264);
            String audioEncoderType = String.valueOf(MediaRecorder.AudioEncoder.AAC);

            try
            {
                if(videoSettings != null)
                {
                    MediaLib_Logger.debugLog(TAG, "video settings: "+ videoSettings.toString());
                    // Every setting is read as a string and parsed later. A non-numeric quality or
                    // max duration keeps its default, so the profile is always set; any other
                    // non-numeric value throws in the parse, which skips the rest of this settings
                    // block but still lets recording proceed.
                    videoQuality = String.valueOf(videoSettings.optInt("video_quality", CamcorderProfile.QUALITY_480P));
                    videoEncodingBitrate = videoSettings.optString("video_encoding_bitrate", "0");
                    videoEncoderType = videoSettings.optString("video_encoder_type", String.valueOf(MediaRecorder.VideoEncoder.H264));
                    audioEncoderType = videoSettings.optString("audio_encoder_type", String.valueOf(MediaRecorder.AudioEncoder.AAC));

                    if(videoSettings.has("max_duration"))
                        maxDuration = String.valueOf(videoSettings.optInt("max_duration", 150000));
                }

                mrec.setMaxDuration(Integer.parseInt(maxDuration));
                mrec.setProfile(CamcorderProfile.get(Integer.parseInt(videoQuality)));
                try
                {
                    mrec.setVideoEncoder(Integer.parseInt(videoEncoderType));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    mrec.setAudioEncoder(Integer.parseInt(audioEncoderType));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // The default "0" keeps the bitrate set by the profile; only a positive value
                // replaces it.
                if(Integer.parseInt(videoEncodingBitrate) > 0)
                    mrec.setVideoEncodingBitRate(Integer.parseInt(videoEncodingBitrate));

                // The value parsed is always 0, so the frame rate always comes from the 480P
                // profile above.
                int videoFrameRate = Integer.parseInt("0");
                if (videoFrameRate == 0)
                {
                    mrec.setVideoFrameRate(camcorderProfile.videoFrameRate);
                }
                else
                {
                    mrec.setVideoFrameRate(videoFrameRate);
                }
            }
            catch (Exception e)
            {
                MediaLib_Logger.debugLog(TAG, "Error in applying video settings");
                MediaLib_Logger.errorLog(TAG, e);
            }

            mrec.setPreviewDisplay(surfaceHolder.getSurface());

            mrec.setOutputFile(mFile.getAbsolutePath());
            // The hint is the absolute value of getCorrectedOrientation, so it is 0, 90, 180 or
            // 270.
            try
            {
                videoOrien = getCorrectedOrientation();
                videoOrien = Math.abs(videoOrien);
                MediaLib_Logger.debugLog(TAG, "VIDEO ORIENTATION :" + videoOrien);
                mrec.setOrientationHint(videoOrien);

            }
            catch (UnsupportedOperationException e)
            {
                e.printStackTrace();
            }
            mrec.prepare();
            mrec.start();
        }
        catch (Exception e)
        {
            MediaLib_Logger.errorLog(TAG, e);
            throw e;
        }
    }

    /**
     * Stops the recorder and the camera preview. Both share one try, so if stop throws, for
     * example when nothing is being recorded, the preview keeps running.
     */
    protected void stopRecording()
    {
        MediaLib_Logger.debugLog(TAG, "stopRecording");
        try
        {
            if (mrec != null)
            {
                // stop recording and release camera
                mrec.stop();  // stop the recording
            }
            if (mCamera != null)
                mCamera.stopPreview();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resets and releases the recorder, sets the field to null so later calls skip it, and locks
     * the camera back to this process after the recorder held it.
     */
    private void releaseMediaRecorder()
    {
        MediaLib_Logger.debugLog(TAG, "releaseMediaRecorder");
        try
        {
            if (mrec != null)
            {
                mrec.reset();   // clear recorder configuration
                mrec.release(); // release the recorder object
                mrec = null;
                mCamera.lock();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field makes repeated calls do nothing.
     */
    private void releaseCamera()
    {
        try
        {
            MediaLib_Logger.debugLog(TAG, "releaseCamera");
            if (mCamera != null)
            {
                mCamera.release(); // release the camera for other applications
                mCamera = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        MediaLib_Logger.debugLog(TAG, "surfaceCreated");
        isSurfaceReady = true;
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {
    }

    /**
     * The recorder draws onto this surface, so capture is stopped when the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        MediaLib_Logger.debugLog(TAG, "surfaceDestroyed");
        isSurfaceReady = false;
        stopRecording();
    }
}

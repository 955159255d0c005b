/*
 * Records one video with the legacy android.hardware.Camera API into the file path from the
 * launching intent, then lets the user play, accept or discard it. Each resume opens the camera,
 * and each pause releases the recorder and the camera. The preview starts from init or from
 * surfaceCreated, whichever runs once both the camera and the surface exist. A record click builds
 * a fresh MediaRecorder from the optional video_settings JSON and starts a countdown; the
 * countdown's end or a second click stops the take and shows a thumbnail with done and cancel. The
 * angle stored by an orientation listener sets both the preview rotation and the recording's
 * orientation hint.
 */
package com.synenix.media_capture_and_editor.oldCameraApi;

import android.app.Activity;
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


/**
 * Implements its own click and surface callbacks; init registers the surface callbacks on the
 * SurfaceView's holder.
 */
public class VideoActivityForCamera1_OLD extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private final String TAG = VideoActivityForCamera1_OLD.class.getSimpleName();

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera mCamera;

    /**
     * Last angle reported by the orientation listener, in degrees from 0 to 359, or -1 when the
     * device lies too flat to tell; it is read only when the preview starts.
     */
    private int finalOrientationValue = 0;
    /**
     * Overwritten with 90 every time getCorrectedOrientation runs.
     */
    private int deviceSensorConstant = 0;
    private OrientationEventListener mOrientationEventListener = null;

    private ImageButton done;
    private ImageButton cancel;
    private TextView textTimer;
    private ImageButton playVidoeBtn;
    /**
     * Replaced by a new recorder for each take and set to null once released, so every use checks
     * for null first.
     */
    public MediaRecorder mrec = new MediaRecorder();
    private CountDownTimer countDownTimer;

    private ImageButton startRecordingBtn;
    private File mFile;
    private boolean isRecording = false;
    /**
     * Preview rotation chosen when the preview last started; with sensor angles from -1 to 359 it
     * is 90, 180 or 270. It is reused as the next recording's orientation hint.
     */
    private int videoOrien = 0;
    /**
     * True while a finished take's thumbnail is shown; it keeps startCameraPreview from replacing
     * that thumbnail with a live preview.
     */
    private boolean isImgPreviewEnable = false;
    private ImageView previewImage;

    /**
     * Settings from the launching intent; an empty object leaves every recording setting at its
     * default.
     */
    private JSONObject videoSettings = new JSONObject();

    /**
     * Held in milliseconds as a string. Both the recorder limit and the countdown parse it, and a
     * max_duration setting replaces it when recording starts.
     */
    private String maxDuration = "150000"; // default 150 sec
    /**
     * Makes setErrorCount report at most once per activity instance.
     */
    private boolean errorNoted = false;
    private String tagFromJson = "";
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; lets init start the preview at once
     * when the surface already exists.
     */
    private boolean isSurfaceReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            MediaLib_Logger.debugLog(TAG, "in onCreate");
            try {
                // Window features must be requested before setContentView, so the fullscreen setup
                // comes first; a failure here only costs the fullscreen look.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setContentView(R.layout.activity_video_for_camera1);
            // Without a filepath extra mFile stays null, and the button handlers that use it then
            // only log the failure.
            if (getIntent() != null && getIntent().hasExtra("filepath")) {
                mFile = new File(getIntent().getStringExtra("filepath"));
            }
            try {
                // Malformed JSON is logged and replaced by an empty object, so recording falls
                // back to its defaults.
                if (getIntent().hasExtra("video_settings")) {
                    videoSettings = new JSONObject(getIntent().getStringExtra("video_settings"));
                }
            } catch (Exception e) {
                MediaLib_Logger.errorLog(TAG, e);
                videoSettings = new JSONObject();
            }

            // The tag is passed along when an error is counted.
            if (getIntent().hasExtra("tag")) {
                tagFromJson = getIntent().getStringExtra("tag");
            }

            done = findViewById(R.id.done_);
            cancel = findViewById(R.id.cancel_);
            textTimer = findViewById(R.id.timer);
            playVidoeBtn = findViewById(R.id.videoPlayBtn);

            startRecordingBtn = findViewById(R.id.picture_);
            surfaceView = findViewById(R.id.surface_camera);
            previewImage = findViewById(R.id.previewImage);

            try {
                setOrientationListener();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }

            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Releasing first stops the recorder, which finishes the file, and frees
                        // the camera before the activity closes.
                        releaseAllResources();

                        Intent returnIntent = new Intent();
                        // The caller reads the recorded video's path from the image_path extra.
                        returnIntent.putExtra("image_path", mFile.getAbsolutePath());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } catch (Exception ex) {
                        MediaLib_Logger.errorLog(TAG, ex);
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Discards the take; a failure is only printed, so the preview still
                        // restarts.
                        mFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Rebuilt from the same intent path, so the next take writes to it again.
                        mFile = new File(getIntent().getStringExtra("filepath"));
                        // Clearing the thumbnail also clears isImgPreviewEnable, which
                        // startCameraPreview requires before it restarts the preview on the camera
                        // that is still open.
                        removePreviewImage();
                        startCameraPreview();

                    } catch (Exception ex) {
                        MediaLib_Logger.errorLog(TAG, ex);
                    }
                }
            });

            playVidoeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaLib_Logger.debugLog(TAG, "play video button pressed");
                    try {
                        if (mFile != null && mFile.exists()) {
                            // The content URI comes from the app's FileProvider under authority
                            // packageName plus ".fileprovider", and the read grant lets the chosen
                            // player open it.
                            Uri path = FileProvider.getUriForFile(VideoActivityForCamera1_OLD.this, getApplicationContext().getPackageName() + ".fileprovider", mFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, "video/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } else {
                            Toast.makeText(VideoActivityForCamera1_OLD.this, "Invalid Video file", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        MediaLib_Logger.errorLog(TAG, e);
                    }
                }
            });

        } catch (Exception ex) {
            // Any failure while building the screen is counted once as an error.
            Log.e(TAG, ex.getMessage(), ex);
            setErrorCount();
        }
    }

    /**
     * Runs on every resume, and onPause releases the camera, so the camera is reopened each time.
     * The preview starts once the surface reports surfaceCreated, or here at once when the surface
     * outlived the pause.
     */
    private void init() {
        MediaLib_Logger.debugLog(TAG, "init");
        try {
            // Camera.open returns the first back-facing camera, or null when there is none;
            // startCameraPreview then shows a message and finishes.
            mCamera = Camera.open();
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (isSurfaceReady) {
                startCameraPreview();
            }

        } catch (Exception e) {
            MediaLib_Logger.errorLog(TAG, e);
            setErrorCount();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MediaLib_Logger.debugLog(TAG, "in onResume");
        try {
            // The listener is created in onCreate and is assumed non-null here. onPause disabled
            // it, so it is enabled again whenever it can detect orientation.
            if (mOrientationEventListener.canDetectOrientation()) {
                setOrientationListener();
            }

            init();

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaLib_Logger.debugLog(TAG, "in onPause");
        // Cancels the countdown first, so its onFinish cannot stop a take after the recorder and
        // camera are freed.
        stopVideoPreview_onPause();
        releaseAllResources();
    }

    @Override
    public void onBackPressed() {
        // The base call starts finishing the activity; the release and the cancelled result follow
        // it.
        super.onBackPressed();
        MediaLib_Logger.debugLog(TAG, "onBackPressed");

        try {

            releaseAllResources();

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Reports a failure through ContextCommons_imglib with the intent tag, once; later calls only
     * log.
     */
    void setErrorCount() {
        if (!errorNoted) {
            ContextCommons_imglib.setErrorCount(VideoActivityForCamera1_OLD.this, tagFromJson);
            errorNoted = true;
        } else {
            MediaLib_Logger.debugLog(TAG, "Error already noted");
        }
    }

    /**
     * Tears down in a fixed order: orientation listener, recorder stop, recorder release (which
     * locks the camera again), then camera release. Each step has its own catch, so a recorder
     * that never started or was already released does not keep the camera from being freed. It is
     * called by onPause, done and back.
     */
    void releaseAllResources() {

        MediaLib_Logger.debugLog(TAG, "releaseAllResources");

        try {
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.disable();
            }
            try {
                stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                releaseMediaRecorder();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

    }

    /**
     * Creates the listener only once and enables it whenever the sensor can report orientation;
     * onCreate and onResume call it, and releaseAllResources disables it.
     */
    public void setOrientationListener() {
        MediaLib_Logger.debugLog(TAG, "setOrientationListener");
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(VideoActivityForCamera1_OLD.this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    MediaLib_Logger.debugLog(TAG, "****** Orientation Value :" + orientation);
                    // Only stores the angle; the rotation is computed from it when
                    // startCameraPreview runs, not on each change.
                    finalOrientationValue = orientation;
                }
            };
        }

        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }


    /**
     * Turns the latest sensor angle into a rotation in steps of 90. It adds 90, rounds to the
     * nearest multiple of 90, turns 360 or more into 90 and negates for stored angles 40 to 100
     * and 200 to 280. For example, 10 gives 100, rounded 90, result 90. 60 gives 150, rounded 180,
     * negated to -180. 300 gives 390, rounded 360, mapped to 90 and negated to -90.
     */
    int getCorrectedOrientation() {
        MediaLib_Logger.debugLog(TAG, "getCorrectedOrientation");

        int result;

        int retStatus = finalOrientationValue;
        int originalResult = retStatus;


        try {
            MediaLib_Logger.debugLog(TAG, "****** final Orientation Value :" + retStatus);
            // The constant is fixed at 90 just above the check, so the sum branch is the one
            // taken.
            deviceSensorConstant = 90;

            if (deviceSensorConstant == 90) {
                originalResult = deviceSensorConstant + retStatus;
                MediaLib_Logger.debugLog(TAG, "original result :" + originalResult);
            } else {
                originalResult = deviceSensorConstant - retStatus;
                MediaLib_Logger.debugLog(TAG, "original result :" + originalResult);
            }

            int absResult = Math.abs(originalResult);
            MediaLib_Logger.debugLog(TAG, "math.abs result:" + absResult);

            int roundOff_result = round(absResult);
            // Sensor angles 226 to 359 give sums that round to 360 or 450; both become 90 and the
            // stored angle becomes 90, so the sign check below negates them.
            if (roundOff_result >= 360) {

                roundOff_result = 90;
                retStatus = 90;

            }

            // With sensor angles from -1 to 359 the sum is at least 89, so the positive rounded
            // value is kept here.
            if (absResult == originalResult) {
                result = roundOff_result;
            } else {
                result = -roundOff_result;
            }

            MediaLib_Logger.debugLog(TAG, "RESULT : " + originalResult);
            MediaLib_Logger.debugLog(TAG, "ROUND OFF ORIENTATION: " + roundOff_result);

            // The sign only matters to a caller that keeps it; startCameraPreview takes the
            // absolute value.
            if (retStatus >= 40 && retStatus <= 100 || (retStatus >= 200 && retStatus <= 280)) {
                result = -result;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // On failure the unrounded sum is returned.
            result = originalResult;
        }
        MediaLib_Logger.debugLog(TAG, "final result : " + result);
        return result;
    }

    /**
     * Rounds a non-negative angle to the nearest multiple of 90, with an exact midpoint going
     * down: 134 gives 90, 135 gives 90 and 136 gives 180.
     */
    int round(int input) {

        int a = (input / 90) * 90;

        MediaLib_Logger.debugLog("CAMERAC", "A = " + a);

        int b = a + 90;

        MediaLib_Logger.debugLog("CAMERAC", "B = " + b);

        int result = (input - a) > (b - input) ? b : a;

        MediaLib_Logger.debugLog(TAG, "INPUT: " + input);
        MediaLib_Logger.debugLog(TAG, "output: " + result);
        return result;
    }

    /**
     * Counts down from maxDuration, which startRecording has already updated, and shows the
     * minutes and seconds left each second; 150000 shows "02 : 30" at the start. When the count
     * ends it stops the take just as a second click would.
     */
    private void startTimer() {
        MediaLib_Logger.debugLog(TAG, "startTimer");
        try {
            textTimer.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(Integer.parseInt(maxDuration), 1000) {
                public void onTick(long millisUntilFinished) {

                    textTimer.setText("" + String.format("0%d : %02d ",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                public void onFinish() {
                    stopVideoCapture_N_ShowPreview();
                }
            };
            countDownTimer.start();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Runs right after startRecording succeeds: marks the take as running, starts the countdown,
     * hides play and puts the pause icon on the record button.
     */
    void setupRecordingUi() {
        try {
            isRecording = true;
            startTimer();
            playVidoeBtn.setVisibility(View.GONE);
            startRecordingBtn.setImageDrawable(getResources().getDrawable(R.drawable.pause_video_24dp));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets only the recording flag and the countdown; releaseAllResources, which onPause calls
     * next, stops the recorder.
     */
    void stopVideoPreview_onPause() {
        isRecording = false;
        cancelTimer();
        textTimer.setVisibility(View.INVISIBLE);
    }

    /**
     * Posted to the UI thread because both the countdown's onFinish and the click handler call it
     * and it changes views. The recorder stops before the thumbnail is made, so the file is
     * finished when it is read, and the record button is hidden so only done, cancel and play
     * remain.
     */
    void stopVideoCapture_N_ShowPreview() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isRecording = false;
                    stopRecording();
                    cancelTimer();
                    textTimer.setVisibility(View.INVISIBLE);
                    startRecordingBtn.setVisibility(View.INVISIBLE);
                    setPreviewImage();
                    showYesNoOptions();
                    playVidoeBtn.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the controls for a new take once the preview runs: hides done, cancel and play, stops
     * any countdown and shows the record button with its start icon.
     */
    void setPreviewUI() {
        MediaLib_Logger.debugLog(TAG, "setPreviewUI");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isRecording = false;
                    hideYesNoOptions();
                    playVidoeBtn.setVisibility(View.GONE);
                    cancelTimer();
                    startRecordingBtn.setImageDrawable(getResources().getDrawable(R.drawable.video_start_24dp));
                    startRecordingBtn.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    public void cancelTimer() {
        MediaLib_Logger.debugLog(TAG, "cancelTimer");
        try {
            // Null until the first take starts a countdown.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    void showYesNoOptions() {
        done.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
    }

    void hideYesNoOptions() {
        done.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        MediaLib_Logger.debugLog(TAG, "in onClick");
        try {
            if (v.getId() == R.id.picture_) {
                if (isRecording) {
                    MediaLib_Logger.debugLog(TAG, "recording stop");
                    stopVideoCapture_N_ShowPreview();
                    isRecording = false;
                } else {
                    try {
                        startRecording();
                        isRecording = true;
                        setupRecordingUi();

                    } catch (Exception ex) {
                        Log.i(null, "Problem Start" + ex.getMessage());
                        mrec.release();
                    }

                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Drops the thumbnail, shows the SurfaceView again and clears isImgPreviewEnable so
     * startCameraPreview may run.
     */
    void removePreviewImage() {
        try {
            MediaLib_Logger.debugLog(TAG, "setPreviewImage");
            previewImage.setImageDrawable(null);
            previewImage.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            isImgPreviewEnable = false;
        } catch (Exception ex) {
            MediaLib_Logger.errorLog(TAG, ex);
        }
    }

    /**
     * Shows a thumbnail of the recorded file in place of the live SurfaceView. A thumbnail failure
     * is only printed and the views still switch, so the take can still be accepted or discarded.
     */
    void setPreviewImage() {
        MediaLib_Logger.debugLog(TAG, "setPreviewImage");
        try {
            Bitmap mBitmap = ThumbnailUtils
                    .createVideoThumbnail(mFile.getAbsolutePath(),MediaStore.Images.Thumbnails.MINI_KIND);

            previewImage.setImageBitmap(mBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            previewImage.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            isImgPreviewEnable = true;
        } catch (Exception ex) {
            MediaLib_Logger.errorLog(TAG, ex);
        }
    }


    /**
     * Starts the live preview on the open camera unless a finished take's thumbnail is shown;
     * init, surfaceCreated and cancel all reach it. It sets the display rotation, stores it in
     * videoOrien for the next take, binds the holder, starts the preview and only then resets the
     * controls. A null camera ends the activity with a message.
     */
    private void startCameraPreview() {
        MediaLib_Logger.debugLog(TAG, "startCameraPreview");
        try {
            if (isImgPreviewEnable == false) {
                removePreviewImage();

                if (mCamera != null) {
                    Camera.Parameters params = mCamera.getParameters();
                    // The parameters are read and written back unchanged.
                    mCamera.setParameters(params);

                    videoOrien = Math.abs(getCorrectedOrientation());
                    MediaLib_Logger.debugLog(TAG, "VIDEO ORIENTATION :" + videoOrien);
                    mCamera.setDisplayOrientation(videoOrien);

                    try {
                        mCamera.setPreviewDisplay(surfaceHolder);


                        mCamera.startPreview();
                        setPreviewUI();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Camera not available!",
                            Toast.LENGTH_LONG).show();
                    finish();

                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            setErrorCount();
        }
    }

    /**
     * Builds a new recorder for each take. The camera must be unlocked before setCamera so the
     * recorder can use it. Sources must be set before setProfile, which sets the output format and
     * the encoders. A recorder takes each encoder only once, so the settings encoders go into the
     * profile. The output file and orientation hint must be set before prepare, and prepare before
     * start. Failures here are logged and rethrown, so the caller releases the recorder and does
     * not show the recording UI.
     */
    protected void startRecording() throws IOException {

        MediaLib_Logger.debugLog(TAG, "startRecording");

        try {
            // Frees the previous take's recorder, which also locks the camera again, before the
            // camera is unlocked for the new recorder.
            releaseMediaRecorder();
            mrec = new MediaRecorder();

            mCamera.unlock();
            mrec.setCamera(mCamera);

            mrec.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mrec.setAudioSource(MediaRecorder.AudioSource.MIC);

            // the frame rate is always taken from the 480p profile
            CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);


            String fps = "0";
            String bitrate = "0";
            String videoEncoderType = String.valueOf(MediaRecorder.VideoEncoder.H264);
            String audioEncoderType = String.valueOf(MediaRecorder.AudioEncoder.AAC);
            String quality = String.valueOf(CamcorderProfile.QUALITY_480P);

            if (videoSettings != null) {
                MediaLib_Logger.debugLog(TAG, "video settings: " + videoSettings.toString());
                // optInt falls back to 480p when video_quality is missing or not a number; the
                // bitrate stays a string and is parsed below.
                quality = String.valueOf(videoSettings.optInt("video_quality", CamcorderProfile.QUALITY_480P));
                bitrate = videoSettings.optString("video_encoding_bitrate", "0");
                fps = "0";
                videoEncoderType = String.valueOf(videoSettings.optInt("video_encoder_type", MediaRecorder.VideoEncoder.H264));
                audioEncoderType = String.valueOf(videoSettings.optInt("audio_encoder_type", MediaRecorder.AudioEncoder.AAC));
                // max_duration changes maxDuration only when present, and a non-numeric value
                // becomes 150000. The new value also drives the countdown that starts after this
                // method returns.
                if (videoSettings.has("max_duration")) {
                    maxDuration = String.valueOf(videoSettings.optInt("max_duration", 150000));
                }
            }
            // These values are parsed from strings. The quality, encoders and max duration were
            // read as numbers (a non-numeric one keeps its default), so the profile is always set;
            // a non-numeric bitrate throws, and the frame rate after it is then skipped.
            try {
                mrec.setMaxDuration(Integer.parseInt(maxDuration));
                CamcorderProfile profile = CamcorderProfile.get(Integer.parseInt(quality));
                profile.videoCodec = Integer.parseInt(videoEncoderType);
                profile.audioCodec = Integer.parseInt(audioEncoderType); // setting audio encoder
                mrec.setProfile(profile);

                // A bitrate of 0, the default, keeps the bitrate that setProfile applied.
                if (Integer.parseInt(bitrate) > 0) {
                    mrec.setVideoEncodingBitRate(Integer.parseInt(bitrate));
                }

                if (Integer.parseInt(fps) == 0) {
                    mrec.setVideoFrameRate(camcorderProfile.videoFrameRate);
                } else {
                    mrec.setVideoFrameRate(Integer.parseInt(fps));
                }
            } catch (Exception ex) {
                MediaLib_Logger.debugLog(TAG, "Error in applying video settings");
                MediaLib_Logger.errorLog(TAG, ex);
            }

            // The recorder uses the same surface as the camera preview.
            mrec.setPreviewDisplay(surfaceHolder.getSurface());
            // Every take writes to the one path from the intent.
            mrec.setOutputFile(mFile.getAbsolutePath());
            try {
                MediaLib_Logger.debugLog(TAG, "VIDEO ORIENTATION :" + videoOrien);
                // videoOrien was set when the preview last started, so the file's rotation hint
                // matches the preview rotation.
                mrec.setOrientationHint(videoOrien);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            mrec.prepare();
            mrec.start();

        } catch (Exception ex) {
            MediaLib_Logger.errorLog(TAG, ex);
            throw ex;
        }
    }

    /**
     * Stops the recorder and then the camera preview. Several teardown paths call it, so stop may
     * throw on a recorder that is not recording; the catch absorbs that, which in that case also
     * skips stopPreview.
     */
    protected void stopRecording() {
        MediaLib_Logger.debugLog(TAG, "stopRecording");
        try {
            if (mrec != null) {
                mrec.stop();
            }
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets and releases the recorder, clears the field so a second call does nothing, then locks
     * the camera back to this process; it runs before each new take and during teardown, before
     * releaseCamera.
     */
    private void releaseMediaRecorder() {
        MediaLib_Logger.debugLog(TAG, "releaseMediaRecorder");
        try {
            if (mrec != null) {
                mrec.reset();   // clear recorder configuration
                mrec.release(); // release the recorder object
                mrec = null;
                mCamera.lock();         // lock camera for later use
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the field so a second call does nothing; init opens a new camera on the next resume.
     */
    private void releaseCamera() {
        try {
            MediaLib_Logger.debugLog(TAG, "releaseCamera");
            if (mCamera != null) {
                mCamera.release();        // release the camera for other applications
                mCamera = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        MediaLib_Logger.debugLog(TAG, "surfaceCreated");
        // Together with init this starts the preview once both the camera and the surface exist,
        // whichever of them comes last.
        isSurfaceReady = true;
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        MediaLib_Logger.debugLog(TAG, "surfaceDestroyed");
        // Stops any recording and the preview as the surface goes away; the camera stays open
        // until onPause releases it.
        isSurfaceReady = false;
        stopRecording();
    }

}

package com.synenix.media_capture_and_editor.newCameraApi;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import androidx.appcompat.app.AppCompatActivity;

import com.synenix.media_capture_and_editor.ContextCommons_imglib;
import com.synenix.media_capture_and_editor.MediaLib_Logger;
import com.synenix.media_capture_and_editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the two Camera2 screens share: the camera named by camera_type ("selfie" is the front one)
 * previewed on a TextureView, the file at filepath, and the error counter of the caller's tag.
 * A camera failure is counted once per screen and ends the screen with RESULT_CANCELED. Camera
 * callbacks run on the main thread.
 */
abstract class Camera2Activity extends AppCompatActivity implements TextureView.SurfaceTextureListener
{

    /**
     * getClass gives the subclass's name, so each screen logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Camera and session callbacks are posted here, so they run on the main thread like the
     * lifecycle methods that also touch these fields.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected File mFile;
    protected TextureView textureView;
    protected Surface previewSurface;
    protected String cameraId;
    protected CameraCharacteristics characteristics;
    protected CameraDevice cameraDevice;
    protected CameraCaptureSession session;
    private String tagFromJson = "";
    /**
     * cameraFailed can run more than once for one screen, but the error is counted only once.
     */
    private boolean errorNoted = false;

    /** Starts the preview; called once the camera and the texture are both ready. */
    abstract void startCameraPreview();

    /** Sets the repeating request of a session that startSession has just configured. */
    abstract void sessionStarted() throws CameraAccessException;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MediaLib_Logger.debugLog(TAG, "in onCreate");
        setContentView(R.layout.activity_camera2);
        // filepath is required, because a missing extra makes the File constructor throw.
        mFile = new File(getIntent().getStringExtra("filepath"));
        if (getIntent().hasExtra("tag"))
        {
            tagFromJson = getIntent().getStringExtra("tag");
        }
        textureView = findViewById(R.id.texture);
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MediaLib_Logger.debugLog(TAG, "in onResume");
        // The camera is opened here and released in onPause, so it is held only while the screen
        // is in front. On return, the preview restarts through previewIfReady.
        openCamera();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MediaLib_Logger.debugLog(TAG, "in onPause");
        releaseAllResources();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        MediaLib_Logger.debugLog(TAG, "onBackPressed");
        releaseAllResources();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Opens the first camera facing the way camera_type asks. Without one the id stays null and
     * openCamera throws, which counts as a camera failure.
     */
    void openCamera()
    {
        MediaLib_Logger.debugLog(TAG, "openCamera");
        try
        {
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            // Any camera_type other than "selfie", or none at all, picks the back camera.
            Integer facing = "selfie".equalsIgnoreCase(getIntent().getStringExtra("camera_type"))
                    ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
            for (String id : manager.getCameraIdList())
            {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                if (facing.equals(c.get(CameraCharacteristics.LENS_FACING)))
                {
                    cameraId = id;
                    characteristics = c;
                    break;
                }
            }
            manager.openCamera(cameraId, new CameraDevice.StateCallback()
            {
                @Override
                public void onOpened(CameraDevice camera)
                {
                    MediaLib_Logger.debugLog(TAG, "camera opened");
                    cameraDevice = camera;
                    // The camera and the texture can become ready in either order. Both call
                    // previewIfReady, and whichever comes second starts the preview.
                    previewIfReady();
                }

                @Override
                public void onDisconnected(CameraDevice camera)
                {
                    MediaLib_Logger.debugLog(TAG, "camera disconnected");
                    cameraDevice = camera;
                    cameraFailed();
                }

                @Override
                public void onError(CameraDevice camera, int error)
                {
                    MediaLib_Logger.debugLog(TAG, "camera error " + error);
                    cameraDevice = camera;
                    cameraFailed();
                }
            }, handler);
        }
        catch (Exception e)
        {
            MediaLib_Logger.errorLog(TAG, e);
            cameraFailed();
        }
    }

    void previewIfReady()
    {
        if (cameraDevice != null && textureView.isAvailable())
        {
            startCameraPreview();
        }
    }

    /**
     * Starts a session over the preview and the given outputs; sessionStarted follows once it is
     * configured.
     */
    void startSession(Surface... outputs)
    {
        MediaLib_Logger.debugLog(TAG, "startSession");
        try
        {
            // The old session is closed first; session stays null until the new one is configured.
            closeSession();
            configureTransform();
            // One Surface serves every session on the same texture. It is made again only after
            // the texture is destroyed.
            if (previewSurface == null)
            {
                previewSurface = new Surface(textureView.getSurfaceTexture());
            }
            // Copied because the list from Arrays.asList has a fixed size, and add would throw.
            List<Surface> surfaces = new ArrayList<>(Arrays.asList(outputs));
            surfaces.add(previewSurface);
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback()
            {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession)
                {
                    MediaLib_Logger.debugLog(TAG, "session configured");
                    try
                    {
                        // Set before sessionStarted, because sessionStarted reaches the session
                        // through repeat.
                        session = cameraCaptureSession;
                        sessionStarted();
                    }
                    catch (Exception e)
                    {
                        MediaLib_Logger.errorLog(TAG, e);
                        cameraFailed();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession)
                {
                    MediaLib_Logger.debugLog(TAG, "session configuration failed");
                    cameraFailed();
                }
            }, handler);
        }
        catch (Exception e)
        {
            MediaLib_Logger.errorLog(TAG, e);
            cameraFailed();
        }
    }

    /** Repeats a request of the given template into the given surfaces of the session. */
    void repeat(int template, Surface... targets) throws CameraAccessException
    {
        CaptureRequest.Builder request = cameraDevice.createCaptureRequest(template);
        for (Surface target : targets)
        {
            request.addTarget(target);
        }
        session.setRepeatingRequest(request.build(), null, handler);
    }

    /**
     * The texture shows the camera upright for the device's natural orientation; when the screen
     * is turned a quarter, the preview is turned back and fitted to the view.
     */
    void configureTransform()
    {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
        {
            RectF view = new RectF(0, 0, textureView.getWidth(), textureView.getHeight());
            RectF buffer = new RectF(0, 0, textureView.getHeight(), textureView.getWidth());
            // The buffer rect is the view with width and height swapped, centred on the view. A
            // 1920x1080 view gives a 1080x1920 rect over the same centre.
            buffer.offset(view.centerX() - buffer.centerX(), view.centerY() - buffer.centerY());
            matrix.setRectToRect(view, buffer, Matrix.ScaleToFit.FILL);
            // ROTATION_90 is 1 and ROTATION_270 is 3, so the turn is -90 or 90 degrees about the
            // centre. This brings the swapped rect back onto the view.
            matrix.postRotate(90 * (rotation - 2), view.centerX(), view.centerY());
        }
        // At 0 or 180 degrees the identity matrix clears any earlier transform.
        textureView.setTransform(matrix);
    }

    /**
     * The clockwise turn that makes the camera's picture upright for the screen as it is now
     * turned (for JPEG_ORIENTATION and the video's orientation hint).
     */
    int getOrientation()
    {
        // getRotation gives 0 to 3, so this is 0, 90, 180 or 270.
        int screen = getWindowManager().getDefaultDisplay().getRotation() * 90;
        int sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (Integer.valueOf(CameraCharacteristics.LENS_FACING_FRONT).equals(characteristics.get(CameraCharacteristics.LENS_FACING)))
        {
            // The front camera is mirrored, so the turns add: sensor 270 with screen 90 gives 0.
            return (sensor + screen) % 360;
        }
        // For the back camera, sensor 90 gives 90 with screen 0 and 0 with screen 90.
        return (sensor - screen + 360) % 360;
    }

    void closeSession()
    {
        if (session != null)
        {
            session.close();
            session = null;
        }
    }

    /**
     * Can run any number of times, because each field is nulled after closing. onPause, back,
     * result and failure all call it.
     */
    void releaseAllResources()
    {
        MediaLib_Logger.debugLog(TAG, "releaseAllResources");
        closeSession();
        if (cameraDevice != null)
        {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /** Returns the file to the caller under "image_path"; the camera is released first. */
    void returnResultOK()
    {
        MediaLib_Logger.debugLog(TAG, "returnResultOK");
        // Released before finishing, so the caller's next screen can open the camera at once.
        releaseAllResources();
        Intent i = new Intent();
        i.putExtra("image_path", mFile.getAbsolutePath());
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Records an error count for the tag, unless one was already noted on this screen, and
     * cancels the screen.
     */
    void cameraFailed()
    {
        if (!errorNoted)
        {
            errorNoted = true;
            ContextCommons_imglib.setErrorCount(this, tagFromJson);
        }
        else
        {
            MediaLib_Logger.debugLog(TAG, "Error already noted");
        }
        releaseAllResources();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        MediaLib_Logger.debugLog(TAG, "onSurfaceTextureAvailable");
        previewIfReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        // The old Surface belongs to the destroyed texture; clearing it makes startSession build a
        // new one. Returning true lets the TextureView release the texture.
        previewSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }
}

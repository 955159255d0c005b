/*
 * Captures a single JPEG still through the Camera2 session kept by the base class.
 * startCameraPreview builds an ImageReader once and hands its surface to startSession.
 * sessionStarted then runs a repeating preview on previewSurface alone, so the reader gets frames
 * only when onClick sends a still request. When the JPEG arrives, onImageAvailable copies its
 * bytes and saveImage writes them to mFile and returns the result. Any failure along the way goes
 * to cameraFailed.
 */
package com.synenix.media_capture_and_editor.newCameraApi;

import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;

import com.synenix.media_capture_and_editor.MediaLib_Logger;
import com.synenix.media_capture_and_editor.R;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Takes a photo into filepath. The JPEG comes from an ImageReader at the camera's largest JPEG
 * size; LongLat and static_map_api are not used (the app sends them empty).
 */
public class CameraActivity extends Camera2Activity implements ImageReader.OnImageAvailableListener
{

    /**
     * Created with a capacity of one image and kept across sessions; null before the first
     * startCameraPreview and again after releaseAllResources.
     */
    private ImageReader imageReader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The screen is turned the way cam_orientation asks ("landscape"/"portrait").
        String camOrientation = getIntent().getStringExtra("cam_orientation");
        // Calling equalsIgnoreCase on the literal also covers a missing extra; any value other
        // than the two words leaves the orientation unchanged.
        if ("landscape".equalsIgnoreCase(camOrientation))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if ("portrait".equalsIgnoreCase(camOrientation))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageButton capture = findViewById(R.id.picture_);
        capture.setImageResource(android.R.drawable.ic_menu_camera);
        capture.setContentDescription(getString(R.string.capture_image));
    }

    @Override
    void startCameraPreview()
    {
        MediaLib_Logger.debugLog(TAG, "startCameraPreview");
        // The reader is built only once, so a restarted preview reuses the same surface; after
        // releaseAllResources it is rebuilt here.
        if (imageReader == null)
        {
            // Chooses the JPEG size with the most pixels, e.g. 4000x3000 (12,000,000) wins over
            // 4032x2268 (9,144,576) even though it is narrower.
            Size size = Collections.max(Arrays.asList(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    .getOutputSizes(ImageFormat.JPEG)), new Comparator<Size>()
            {
                @Override
                public int compare(Size a, Size b)
                {
                    // The products are taken as long so the comparison cannot overflow an int.
                    return Long.compare((long) a.getWidth() * a.getHeight(), (long) b.getWidth() * b.getHeight());
                }
            });
            imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 1);
            // Image callbacks arrive on the same handler that the capture callbacks use.
            imageReader.setOnImageAvailableListener(this, handler);
        }
        // The reader's surface has to be one of the session's outputs, or the still request in
        // onClick would target a surface the session cannot write to.
        startSession(imageReader.getSurface());
    }

    @Override
    void sessionStarted() throws CameraAccessException
    {
        // Only the preview surface is in the repeating request, so preview frames never fill the
        // one-image reader.
        repeat(CameraDevice.TEMPLATE_PREVIEW, previewSurface);
    }

    /**
     * The capture button (R.id.picture_, onClick in the layout): one still into the ImageReader.
     * Taps before the preview runs are ignored.
     */
    public void onClick(View view)
    {
        MediaLib_Logger.debugLog(TAG, "in onClick");
        if (session == null)
        {
            return;
        }
        try
        {
            CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            request.addTarget(imageReader.getSurface());
            // Sets the JPEG's rotation from the base class's current orientation.
            request.set(CaptureRequest.JPEG_ORIENTATION, getOrientation());
            session.capture(request.build(), new CameraCaptureSession.CaptureCallback()
            {
                @Override
                public void onCaptureFailed(CameraCaptureSession s, CaptureRequest r, CaptureFailure failure)
                {
                    MediaLib_Logger.debugLog(TAG, "capture failed " + failure.getReason());
                    // A failed capture ends the activity's attempt the same way an exception does.
                    cameraFailed();
                }
            }, handler);
        }
        catch (Exception e)
        {
            // Exceptions from creating or submitting the request, such as CameraAccessException,
            // end here.
            MediaLib_Logger.errorLog(TAG, e);
            cameraFailed();
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader)
    {
        MediaLib_Logger.debugLog(TAG, "onImageAvailable");
        Image image = reader.acquireLatestImage();
        // A JPEG image has one plane whose buffer holds the compressed file; the bytes are copied
        // out because the buffer is unusable after close.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // Closing frees the reader's single slot; until then no further image can be acquired.
        image.close();
        saveImage(bytes);
    }

    /** Writes the JPEG to filepath and returns it; a failed write counts as a failed capture. */
    void saveImage(byte[] bytes)
    {
        MediaLib_Logger.debugLog(TAG, "saveImage");
        try
        {
            // FileOutputStream replaces any file already at mFile.
            FileOutputStream out = new FileOutputStream(mFile);
            out.write(bytes);
            out.close();
            // The result is returned only after the bytes are fully written.
            returnResultOK();
        }
        catch (Exception e)
        {
            MediaLib_Logger.errorLog(TAG, e);
            cameraFailed();
        }
    }

    @Override
    void releaseAllResources()
    {
        // The base resources are released first; the field is then cleared so the next
        // startCameraPreview builds a new reader.
        super.releaseAllResources();
        if (imageReader != null)
        {
            imageReader.close();
            imageReader = null;
        }
    }
}

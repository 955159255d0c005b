package com.synenix.media_capture_and_editor.newCameraApi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes a photo into filepath.
 */
public class CameraActivity extends AppCompatActivity {
}

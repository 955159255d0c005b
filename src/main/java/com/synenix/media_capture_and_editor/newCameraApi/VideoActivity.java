package com.synenix.media_capture_and_editor.newCameraApi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Records a video into filepath.
 */
public class VideoActivity extends AppCompatActivity {
}

package com.synenix.media_capture_and_editor;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits the image at filepath.
 */
public class EditImageActivity extends AppCompatActivity {
}

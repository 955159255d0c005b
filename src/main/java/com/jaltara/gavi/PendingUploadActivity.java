package com.jaltara.gavi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the records still waiting for upload.
 */
public class PendingUploadActivity extends AppCompatActivity {
}

package com.jaltara.gavi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The site task screen.
 */
public class StartDayActivity extends AppCompatActivity {
}

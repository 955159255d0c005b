package com.synenix.droidnotifications;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the stored notifications.
 */
public class NotificationListActivity extends AppCompatActivity {
}

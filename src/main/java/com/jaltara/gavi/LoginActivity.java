/*
 * Entry screen that either skips straight to the dashboard or runs a login. Without a stored
 * password, the form is shown and checked for empty fields and connectivity. LoginTask then runs
 * in the background behind a blocking progress dialog. On success the upload job is scheduled and
 * the dashboard opens; on failure the task's message is shown.
 */
package com.jaltara.gavi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltara.gavi.internetTask.LoginTask;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.utilities.SheduleJob;

/**
 * The launcher: logs the user in and opens the dashboard. A saved password means the user is
 * still logged in, so the dashboard opens straight away.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText userName, password;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "inside onCreate");
        // Any stored password other than the empty string, such as the one LoginTask saves, opens
        // the dashboard with isSync false. The return skips setContentView because openDashboard
        // has already finished this activity.
        if (!"".equals(SelectQueries.getSetting(this, Settings.PASSWORD))) {
            openDashboard(false);
            return;
        }
        setContentView(R.layout.activity_login);
        userName = findViewById(R.id.et_username);
        password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Both fields are trimmed, so input of only spaces counts as empty and is rejected below.
        String user = userName.getText().toString().trim();
        String pass = password.getText().toString().trim();
        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, "Please enter user name and password", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ContextCommons.isOnline(this)) {
            Toast.makeText(this, "Internet is unavailable. Please enable WiFi or mobile data.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Indeterminate and not cancelable, so it stays up until afterExecution dismisses it.
        dialog = ProgressDialog.show(this, "", "Logging in....", true, false);
        new LoginTask(getBaseContext(), user, pass) {
            @Override
            protected void afterExecution(boolean status, String msg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (status) {
                    // Runs only after a successful login, by which point LoginTask has stored the
                    // user, token, session cookie and device id.
                    SheduleJob.scheduleJob(getBaseContext());
                    openDashboard(true);
                } else {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void openDashboard(boolean isSync) {
        Intent intent = new Intent(this, OOHDashboardActivity.class);
        // True only after a fresh login; the stored-password path passes false.
        intent.putExtra("isSync", isSync);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the dashboard does
        // not return here.
        finish();
    }
}

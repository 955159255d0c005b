/*
 * Runs the dashboard screen. It shows four evidence counters, a city and campaign chooser that
 * replaces them until a city is saved, and a navigation drawer for log mailing, sync,
 * notifications, pending uploads, a support call and logout. A sync runs three network tasks in a
 * chain: GetTalukaTask, then GetSettingsTask, then GetDailyEvidencesData, each starting the next
 * on success. The whole chain shares the one ProgressDialog held in `dialog`. A "403" result at
 * any step ends the chain with a session-expired prompt that clears the stored password and
 * returns to login. The flags `isActivityInForeground` and `isDailyEvidenceCountSet`, set in
 * onResume and onPause, decide whether a finished task may touch the UI and whether counts must be
 * fetched again.
 */
package com.jaltara.gavi;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.synenix.droidnotifications.B1SNotifications;
import com.synenix.droidnotifications.SetupIncompleteException;
import com.synenix.media_capture_and_editor.Logger;
import com.synenix.media_capture_and_editor.MediaLib_Logger;
import com.synenix.metadatainfo.B1SMETADATA;
import com.jaltara.gavi.entities.VillageEntity;
import com.jaltara.gavi.internetTask.GetDailyEvidencesData;
import com.jaltara.gavi.internetTask.GetSettingsTask;
import com.jaltara.gavi.internetTask.GetTalukaTask;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the four counter panels and the chooser buttons, and as the
 * drawer item listener; both callbacks dispatch on the view or item id.
 */
public class OOHDashboardActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = OOHDashboardActivity.class.getSimpleName();
    /**
     * Request code passed with the CALL_PHONE permission request when the support call is picked
     * without that permission.
     */
    private static final int GET_CALL = 1;
    /**
     * Static, so every instance shares it. onResume sets it to true and onPause to false. The
     * callbacks of the log mail and count download read it so they skip UI work, or starting the
     * mail chooser, once the screen is not visible.
     */
    public static boolean isActivityInForeground= true;
    /**
     * The progress dialog currently up. sync, showLoading and getEvidencesCount each replace it,
     * and closeDialog and dismissLoading dismiss whichever one it holds. onResume checks isShowing
     * on it so it does not start a second count fetch while a download is running.
     */
    private ProgressDialog dialog;
    private Context context;
    /**
     * ll_main holds the four counter panels and ll_city_campaign holds the chooser. onResume, the
     * menu, cancel and submit keep exactly one of the two visible.
     */
    private LinearLayout ll_data_1, ll_data_2, ll_data_3, ll_data_4, ll_main, ll_city_campaign;
    private TextView text_vendor_name, text_evidences_to_be_collected, text_evidences_collected, text_missing_photos, text_reupload_of_photos;
    private TextView hyperLink, txt_city, txt_campaign;
    private String zipFilePath, app_name;
    /**
     * Spinners whose selected items are read as strings on submit and checked against the "Select"
     * placeholder.
     */
    private Spinner editText_city, editText_campaign;
    private Button btn_cancel, btn_submit;
    ArrayAdapter<String> cityAdapter;
    private Menu menu;
    /**
     * Read from settings in onCreate and passed to the notifications list fetch.
     */
    private String deviceId = "";
    /**
     * Installed version name, filled in onCreate. It is compared with the stored CURRENT_VERSION
     * to force a sync, and written back as CURRENT_VERSION once the settings step succeeds.
     */
    String version = "";
    /**
     * Taken from the launching intent; it is 0 when the extra is missing.
     */
    int villageId;
    ArrayAdapter<String> campaignAdapter;
    /**
     * campaignList is the list that submit checks a chosen campaign against, so it must be rebuilt
     * by setAdapter before submit is used.
     */
    ArrayList<String> cityList, campaignList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Kept so that anonymous listeners and task callbacks can reach the activity as a Context.
        context = this;

        // All setup runs inside one try. An exception here is only printed and leaves every later
        // view and field unset.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            View headerView = navigationView.getHeaderView(0);
            menu = navigationView.getMenu();
            TextView userName = headerView.findViewById(R.id.id_text);
            TextView versonNo = headerView.findViewById(R.id.id_text1);

            try {
                // Hides the third drawer item when IS_OFFLINE_AVAIL parses to 0. A non-numeric
                // value throws NumberFormatException, which is caught, and the item stays visible.
                if (Integer.parseInt(SelectQueries.getSetting(context, Settings.IS_OFFLINE_AVAIL)) == 0) {
                    menu.getItem(2).setVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            text_evidences_to_be_collected = findViewById(R.id.text_evidences_to_be_collected);
            text_evidences_collected = findViewById(R.id.text_evidences_collected);
            text_missing_photos = findViewById(R.id.text_missing_photos);
            text_reupload_of_photos = findViewById(R.id.text_reupload_of_photos);
            ll_data_1 = findViewById(R.id.ll_data_1);
            ll_data_2 = findViewById(R.id.ll_data_2);
            ll_data_3 = findViewById(R.id.ll_data_3);
            ll_data_4 = findViewById(R.id.ll_data_4);
            ll_data_1.setOnClickListener(this);
            ll_data_2.setOnClickListener(this);
            ll_data_3.setOnClickListener(this);
            ll_data_4.setOnClickListener(this);

            editText_city = findViewById(R.id.search_city);
            editText_campaign = findViewById(R.id.search_campaign);
            btn_cancel = findViewById(R.id.btn_cancel);
            btn_submit = findViewById(R.id.btn_submit);
            ll_main = findViewById(R.id.ll_main);
            ll_city_campaign = findViewById(R.id.ll_city_campaign);
            txt_city = findViewById(R.id.txt_city);
            txt_campaign = findViewById(R.id.txt_campaign);
            // The last saved city and campaign are shown as labels. They are empty strings until
            // the first submit.
            String cities = SelectQueries.getSetting(context, Settings.CITY_SELECTED);
            String campaigns = SelectQueries.getSetting(context, Settings.CAMPAIGN_SELECTED);

            txt_city.setText(cities);
            txt_campaign.setText(campaigns);

            // Register custom class for sending logs
            MediaLib_Logger.setLogger(new Logger() {
                @Override
                public void debug(String tag, String msg) { com.jaltara.gavi.logreports.Logger.d(tag, msg);
                }

                @Override
                public void error(String tag, Throwable t) { com.jaltara.gavi.logreports.Logger.e(tag, t);
                }
            });

            // Spaces become underscores, so an app name such as "My App" is passed as "My_App" to
            // the notifications setup.
            app_name = getResources().getString(R.string.app_name).replaceAll(" ", "_");
            deviceId = SelectQueries.getSetting(this, Settings.DEVICE_ID);

            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.trace_logo);
            // For B1S Notifications
            B1SNotifications.setupB1SNotifications(getBaseContext(), app_name, Constants.NOTIFY_URL, Constants.fldr, logoBitmap, getApplicationContext().getTheme() + "");
            userName.setText("User:" + SelectQueries.getSetting(this, Settings.USER_ID));
            text_vendor_name = findViewById(R.id.txt_vendor_name);
            text_vendor_name.setText(SelectQueries.getSetting(this, Settings.VENDOR_NAME));
            // The 0 default covers launches that do not pass a village.
            villageId = getIntent().getIntExtra("villageId", 0);

            hyperLink = findViewById(R.id.company);
            // Opens the fixed web address in whatever app handles ACTION_VIEW for it.
            hyperLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://company-site.example/"));
                    startActivity(openURL);
                }
            });

            // Version
            try {
                String packageName = getPackageName();
                // If the package lookup fails, version stays "" and the header reads just "App
                // version:".
                version = getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versonNo.setText("App version:" + version);

            // Forces a sync when Constants.CALL_SYNC is 1 or when the stored CURRENT_VERSION
            // differs from the installed one, ignoring case; for example, stored "1.4" against
            // installed "1.5" syncs. CALL_SYNC is reset right after the chain starts, not after it
            // ends. CURRENT_VERSION is only rewritten when the settings step succeeds, so a failed
            // sync after an upgrade is tried again on the next create.
            if (Constants.CALL_SYNC == 1 || (!(SelectQueries.getSetting(context, Settings.CURRENT_VERSION).equalsIgnoreCase(version)))) {
                sync();
                Constants.CALL_SYNC = 0;
            } else {
                // Without a forced sync, the launching intent's "isSync" extra can still ask for
                // one. Otherwise the pending-upload prompt appears, so that prompt is never shown
                // together with a sync.
                boolean isSync = getIntent().getBooleanExtra("isSync", false);
                if (isSync)
                    sync();
                else
                    pendingUploadsAlert();
            }
            try {
                // Today is formatted as an abbreviated month, day and year with no separators. The
                // routine backup runs only when the stored ROUTINE_BACKUP_DONE value does not
                // contain that string, which limits it to once per day. Failures are logged and do
                // not stop the rest of onCreate.
                String routineBackupDone = new SimpleDateFormat("MMMddyyyy", Locale.US).format(new Date());
                if (!SelectQueries.getSetting(this, Settings.ROUTINE_BACKUP_DONE).contains(routineBackupDone))
                    ContextCommons.takeRoutineBackup(this);
            } catch (Exception e) {
                com.jaltara.gavi.logreports.Logger.e(TAG, e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both spinner adapters. Cities come from the database with "ALL" inserted at index
     * 0. Campaigns come from the CAMPAIGN_LIST setting split on the literal "$^"; Pattern.quote
     * stops $ and ^ acting as regex anchors. For example, "A$^B" gives ["A", "B"], and an empty
     * setting gives a single "" entry. Exceptions are printed and leave the older adapters in
     * place.
     */
    private void setAdapter() {
        try {
            cityList = SelectQueries.getAllCity(context);
            cityList.add(0,"ALL");
            cityAdapter = new ArrayAdapter<>(this, R.layout.textviewmultiline, R.id.text1, cityList);
            editText_city.setAdapter(cityAdapter);

            String campaign = SelectQueries.getSetting(context, Settings.CAMPAIGN_LIST);
            String[] array = campaign.split(Pattern.quote("$^"));
            campaignList = new ArrayList<String>(Arrays.asList(array));

            campaignAdapter = new ArrayAdapter<>(this, R.layout.textviewmultiline, R.id.text1, campaignList);
            editText_campaign.setAdapter(campaignAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.jaltara.gavi.logreports.Logger.d(TAG, "inside onCreateOptionsMenu");
        // Inflates the toolbar menu whose items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.info_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // "Incomplete tasks" swaps the counters for the chooser without changing the saved city.
        // "Pending upload" opens PendingUploadActivity. Any other id is still reported as handled.
        switch (id) {
            case R.id.incomplete_tasks:
                ll_main.setVisibility(View.GONE);
                ll_city_campaign.setVisibility(View.VISIBLE);
                break;
            case R.id.pending_upload:
                try {
                    startActivity(new Intent(context, PendingUploadActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        com.jaltara.gavi.logreports.Logger.d(TAG, "inside onNavigationItemSelected");
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Mails the logs. A loading dialog is shown while PrepareLogFiles builds the zip files in
        // the background. Its callback dismisses the dialog and opens an email chooser with the
        // zips attached, but only when preparation succeeded and the screen is still visible. This
        // branch returns at once, so the drawer-closing lines at the end are skipped for it.
        if (id == R.id.send_log) {
            com.jaltara.gavi.logreports.Logger.d(TAG, "in sendlogs");
            showLoading("Preparing Logs... please wait");
            PrepareLogFiles prepareLogFiles = new PrepareLogFiles(getApplicationContext()) {
                @Override
                void afterExecution(boolean status, ArrayList<Uri> uris, String mailContentStr) {
                    com.jaltara.gavi.logreports.Logger.d(TAG, "afterExecution of PrepareLogFiles, status : " + status);

                    try {
                        dismissLoading();
                        if (!status || !isActivityInForeground) return;
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        // The MIME type string is passed as written and decides which apps appear
                        // in the chooser.
                        intent.setType("plain/text");
                        String recipient = "support@vendor.example";
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                        intent.putExtra(Intent.EXTRA_SUBJECT, mailContentStr);
                        intent.putExtra(Intent.EXTRA_TEXT, mailContentStr);
                        // The attachments are FileProvider content URIs built in PrepareLogFiles,
                        // so the receiving mail app can read files in this app's folder.
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        startActivity(Intent.createChooser(intent, "Email:"));
                    } catch (Exception e) {
                        com.jaltara.gavi.logreports.Logger.e(TAG, e);
                    }
                }
            };
            prepareLogFiles.execute();
            return true;
        } else if (id == R.id.sync) {
            // Starts the full three-step download, or shows only an offline toast when there is no
            // connection.
            sync();
        } else if (id == R.id.notification) {
            try {
                // Uses the deviceId read in onCreate. A SetupIncompleteException is only printed.
                B1SNotifications.fetchB1SNotifications_List(getBaseContext(), deviceId);
            } catch (SetupIncompleteException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.pending) {
            try {
                startActivity(new Intent(context, PendingUploadActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.callSupport) {
            // With CALL_PHONE granted, it dials the stored SUPPORT_CALL number, or a built-in
            // number when that setting is empty, and returns before the drawer is closed. Without
            // it, it requests the permission with GET_CALL and closes the drawer, and the user has
            // to pick the item again after granting.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                String callNum = SelectQueries.getSetting(this, Settings.SUPPORT_CALL);
                if ("".equals(callNum)) {
                    callNum = "+910000000000";
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + callNum));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Please grant call permission in Manage Apps." + callNum, Toast.LENGTH_LONG).show();
                    return true;
                }
                startActivity(intent);
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, GET_CALL);
            }
        } else if (id == R.id.logout) {
            // Logout asks first. "Yes" clears the stored password, starts LoginActivity with
            // NEW_TASK and CLEAR_TASK so no earlier screen stays on the back stack, then finishes
            // this one.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Do you really wish to Logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            InsertQueries.setSetting(context, Settings.PASSWORD, "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

        // Closes the drawer after every item that did not return earlier.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        com.jaltara.gavi.logreports.Logger.d(TAG, "inside onBackPressed");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the device id again from settings, shadowing the field, and queries "startDay" pending
     * uploads for it. If there is at least one, it shows a dialog that cannot be cancelled:
     * "Upload Now" opens PendingUploadActivity and "Upload later" just dismisses it. When there
     * are none, nothing is shown.
     */
    void pendingUploadsAlert() {
        try {
            //check for pending uploads
            String deviceId = SelectQueries.getSetting(getBaseContext(), Settings.DEVICE_ID);
            if (SelectQueries.getStartDayPendingUploads(getBaseContext(), deviceId, "startDay").size() > 0) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage("You have some records to be uploaded.").setCancelable(false)
                        .setPositiveButton("Upload Now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(context, PendingUploadActivity.class));
                            }
                        })
                        .setNegativeButton("Upload later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once counts are loaded, or being loaded, during the current visit. sync sets it before
     * starting, the count callback sets it to the foreground flag, and onPause clears it. onResume
     * fetches counts only while it is false.
     */
    private boolean isDailyEvidenceCountSet = false;

    /**
     * Does nothing beyond a toast when offline. The flag is set before the dialog and chain start,
     * so the onResume that follows onCreate, or one that comes back mid-sync, does not begin a
     * second count download. The dialog cannot be cancelled and stays up until a step fails or the
     * last step ends.
     */
    void sync() {
        if (!ContextCommons.isOnline(this)) {
            Toast.makeText(context, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            return;
        }
        isDailyEvidenceCountSet = true;
        dialog = new ProgressDialog(this);
        dialog.setMessage("Downloading data....");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        getTaluka();
    }

    /**
     * The dismiss is posted through runOnUiThread, so this can be called from a callback on any
     * thread. A null dialog is skipped.
     */
    private void closeDialog() {
        com.jaltara.gavi.logreports.Logger.d(TAG, "inside closeDialog");
        if (dialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Replaces the shared dialog field with a new non-cancellable dialog, so a later
     * dismissLoading or closeDialog acts on this one.
     */
    void showLoading(String msg) {
        com.jaltara.gavi.logreports.Logger.d(TAG, "showLoading");
        try {
            dialog = new ProgressDialog(this);
            dialog.setMessage(msg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the current dialog directly on the calling thread. Exceptions from the dismiss are
     * only printed.
     */
    void dismissLoading() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the sync chain. Success moves on to getSettingsTask with the dialog still
     * showing. On failure, the activity is checked for finishing, in which case nothing more
     * happens and the dialog is not closed. Otherwise the dialog closes and either the
     * session-expired prompt or a toast with the message follows.
     */
    private void getTaluka() {
        com.jaltara.gavi.logreports.Logger.d(TAG, "inside getTaluka");
        GetTalukaTask getTalukaTask = new GetTalukaTask(getBaseContext(), "") {
            @Override
            protected void afterExecution(boolean status, String msg) {
                if (status) {
                    com.jaltara.gavi.logreports.Logger.d(OOHDashboardActivity.TAG, "call getTaluka()");
                    getSettingsTask();
                } else {
                    // A "403" message is treated as an expired session: the OK button clears the
                    // stored password and restarts at LoginActivity with a cleared task. The next
                    // two steps handle it the same way.
                    if ("403".equals(msg)) {
                        if (isFinishing()) return;
                        closeDialog();
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(OOHDashboardActivity.this.context);
                        builder.setMessage("Session expired. Please login again.").setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(OOHDashboardActivity.this.context, LoginActivity.class);
                                        InsertQueries.setSetting(OOHDashboardActivity.this.context, Settings.PASSWORD, "");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        androidx.appcompat.app.AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        if (isFinishing()) return;
                        closeDialog();
                        Toast.makeText(OOHDashboardActivity.this.context, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        getTalukaTask.execute();
    }

    /**
     * Second step of the chain. On success it stores the installed version as CURRENT_VERSION so
     * the next onCreate does not force a sync, re-applies the offline menu setting, and starts the
     * count download. Failures follow the same 403, toast and finishing rules as the first step.
     */
    private void getSettingsTask() {
        com.jaltara.gavi.logreports.Logger.d(TAG, "inside getSettingsTask");
        try {
            GetSettingsTask getSettingsTask = new GetSettingsTask(getBaseContext(), "") {
                @Override
                protected void afterExecution(boolean status, String msg) {
                    if (status) {
                        com.jaltara.gavi.logreports.Logger.d(OOHDashboardActivity.TAG, "call getSettingsTask");
                        InsertQueries.setSetting(OOHDashboardActivity.this.context, Settings.CURRENT_VERSION, OOHDashboardActivity.this.version);

                        try {
                            // 0 hides and 1 shows the third drawer item. Any other number leaves
                            // it as it is, and a non-numeric value throws and is caught.
                            if (Integer.parseInt(SelectQueries.getSetting(OOHDashboardActivity.this.context, Settings.IS_OFFLINE_AVAIL)) == 0) {
                                OOHDashboardActivity.this.menu.getItem(2).setVisible(false);
                            } else if (1 == Integer.parseInt(SelectQueries.getSetting(OOHDashboardActivity.this.context, Settings.IS_OFFLINE_AVAIL))) {
                                OOHDashboardActivity.this.menu.getItem(2).setVisible(true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getDailyEvidencesData();
                    } else {
                        if ("403".equals(msg)) {
                            if (isFinishing()) return;
                            closeDialog();
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(OOHDashboardActivity.this.context);
                            builder.setMessage("Session expired. Please login again.").setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(OOHDashboardActivity.this.context, LoginActivity.class);
                                            InsertQueries.setSetting(OOHDashboardActivity.this.context, Settings.PASSWORD, "");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            androidx.appcompat.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            if (isFinishing()) return;
                            closeDialog();
                            Toast.makeText(OOHDashboardActivity.this.context, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            getSettingsTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of the sync chain, also run alone by getEvidencesCount. On success the count flag
     * takes the foreground flag's value, the dialog closes, and, if the screen is visible, the
     * four counters are filled from settings stored by the download.
     */
    private void getDailyEvidencesData() {
        com.jaltara.gavi.logreports.Logger.d(TAG, "inside getDailyEvidencesData");
        try {
            GetDailyEvidencesData getDailyEvidencesData = new GetDailyEvidencesData(getBaseContext(), "") {
                @Override
                protected void afterExecution(boolean status, String msg) {
                    if (status) {
                        com.jaltara.gavi.logreports.Logger.d(OOHDashboardActivity.TAG, "call getDailyEvidencesData");
                        // When finishing, it returns without closing the dialog or touching views.
                        if (isFinishing()) return;
                        isDailyEvidenceCountSet = isActivityInForeground;
                        closeDialog();
                        // The counters come from settings stored by the download. They are only
                        // applied while the screen is visible; otherwise the flag stays cleared and
                        // the next onResume fetches them again.
                        if (isActivityInForeground) {
                            text_evidences_to_be_collected.setText(SelectQueries.getSetting(OOHDashboardActivity.this.context, Settings.EVIDENCES_TO_BE_COLLECTED));
                            text_evidences_collected.setText(SelectQueries.getSetting(OOHDashboardActivity.this.context, Settings.EVIDENCES_COLLECTED));
                            text_missing_photos.setText(SelectQueries.getSetting(OOHDashboardActivity.this.context, Settings.MISSING_PHOTOS));
                            text_reupload_of_photos.setText(SelectQueries.getSetting(OOHDashboardActivity.this.context, Settings.REUPLOAD_OF_PHOTOS));
                            // Calls onResume directly to re-run the panel, daily settings and
                            // adapter logic. The count flag is already true at this point, so this
                            // call does not start another count download.
                            onResume();
                        }
                    } else {
                        if ("403".equals(msg)) {
                            if (isFinishing()) return;
                            closeDialog();
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(OOHDashboardActivity.this.context);
                            builder.setMessage("Session expired. Please login again.").setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(OOHDashboardActivity.this.context, LoginActivity.class);
                                            InsertQueries.setSetting(OOHDashboardActivity.this.context, Settings.PASSWORD, "");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            androidx.appcompat.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            if (isFinishing()) return;
                            closeDialog();
                            Toast.makeText(OOHDashboardActivity.this.context, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            getDailyEvidencesData.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "inside onResume");
        // Marks the screen visible, refreshes the vendor name, and shows the latest-version alert
        // when ContextCommons reports a newer version.
        isActivityInForeground = true;
        text_vendor_name.setText(SelectQueries.getSetting(this, Settings.VENDOR_NAME));
        if (ContextCommons.checkForLastestVersion(this)) ContextCommons.showLatestVersionAlert(this);
        // With no saved city, the chooser is forced and Cancel is hidden, so the user must pick
        // one. With a city saved, the panel already showing is kept: the chooser, for instance
        // after "Incomplete tasks", keeps Cancel shown, and otherwise the counters show. The final
        // branch is reached only when the chooser is INVISIBLE.
        if ("".equalsIgnoreCase(SelectQueries.getSetting(context, Settings.CITY_SELECTED))) {
            ll_main.setVisibility(View.GONE);
            ll_city_campaign.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
        } else if (!"".equalsIgnoreCase(SelectQueries.getSetting(context, Settings.CITY_SELECTED)) && ll_city_campaign.getVisibility() == View.VISIBLE) {
            ll_main.setVisibility(View.GONE);
            ll_city_campaign.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
        } else if (!"".equalsIgnoreCase(SelectQueries.getSetting(context, Settings.CITY_SELECTED)) && ll_city_campaign.getVisibility() == View.GONE) {
            ll_main.setVisibility(View.VISIBLE);
            ll_city_campaign.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);
        } else {
            ll_main.setVisibility(View.GONE);
            ll_city_campaign.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
        }

        try {
            // Refreshes settings at most once per day. The stored SETTINGS_TASK_LAST_SYNC is
            // compared, ignoring case, with today formatted as "MMM_dd_yyyy" in the US locale. On
            // a mismatch, GetSettingsTask runs on the thread-pool executor so it is not queued
            // behind AsyncTasks started with execute, which share one serial executor. Its result
            // is only logged.
            String setting_task_last_sync = SelectQueries.getSetting(this, Settings.SETTINGS_TASK_LAST_SYNC);
            String expectedDate = new SimpleDateFormat("MMM_dd_yyyy", Locale.US).format(new Date());
            if (!expectedDate.equalsIgnoreCase(setting_task_last_sync)) {
                com.jaltara.gavi.logreports.Logger.d(TAG, "SETTINGS_TASK_LAST_SYNC date did not matched, calling settings task");
                GetSettingsTask getSettingsTask = new GetSettingsTask(this, "") {
                    @Override
                    protected void afterExecution(boolean status, String msg) {
                        com.jaltara.gavi.logreports.Logger.d(OOHDashboardActivity.TAG, "in afterExecution of GetSettingsTask()");
                    }
                };
                getSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                com.jaltara.gavi.logreports.Logger.d(TAG, "SETTINGS_TASK_LAST_SYNC date matched, avoiding webservice call");
            }
        } catch (Exception e) {
            com.jaltara.gavi.logreports.Logger.d(TAG, "error in saving SETTINGS_TASK_LAST_SYNC, error: " + e.getMessage());
        }

        // Counts are fetched only when the counter panel is showing, neither a sync nor an
        // earlier fetch has already covered this visit, and no download's dialog is still up.
        if (!isDailyEvidenceCountSet && ll_main.getVisibility() == View.VISIBLE && (dialog == null || !dialog.isShowing()))
            getEvidencesCount();
        // Rebuilt on every resume, so cities and campaigns saved by a download show up in the
        // spinners.
        setAdapter();
    }

    @Override
    protected void onPause() {
        // Clearing both flags makes finishing callbacks skip UI work, and makes the next resume
        // fetch counts again when the counter panel is shown.
        isActivityInForeground = false;
        isDailyEvidenceCountSet = false;
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        com.jaltara.gavi.logreports.Logger.d(TAG,"in onClick()");
        Intent intent;
        switch (view.getId()) {
            // Each of the four counter panels opens CampaignSitesDataListActivity with its own
            // type and title strings, an empty district and village, and zero villageId and
            // campSiteId. Only the type and title differ between them.
            case R.id.ll_data_1:
                intent = new Intent(context, CampaignSitesDataListActivity.class);
                intent.putExtra("type", getString(R.string.evidences_to_be_collected_type));
                intent.putExtra("title", getString(R.string.evidences_to_be_collected));
                intent.putExtra("district", "");
                intent.putExtra("villageId", 0);
                intent.putExtra("campSiteId", 0);
                intent.putExtra("village", "");
                startActivity(intent);
                break;
            case R.id.ll_data_2:
                intent = new Intent(context, CampaignSitesDataListActivity.class);
                intent.putExtra("type", getString(R.string.evidences_collected_type));
                intent.putExtra("title", getString(R.string.evidences_collected));
                intent.putExtra("district", "");
                intent.putExtra("villageId", 0);
                intent.putExtra("campSiteId", 0);
                intent.putExtra("village", "");
                startActivity(intent);
                break;
            case R.id.ll_data_3:
                intent = new Intent(context, CampaignSitesDataListActivity.class);
                intent.putExtra("type", getString(R.string.missing_photos_type));
                intent.putExtra("title", getString(R.string.missing_photos));
                intent.putExtra("district", "");
                intent.putExtra("villageId", 0);
                intent.putExtra("campSiteId", 0);
                intent.putExtra("village", "");
                startActivity(intent);
                break;
            case R.id.ll_data_4:
                intent = new Intent(context, CampaignSitesDataListActivity.class);
                intent.putExtra("type", getString(R.string.reupload_of_photos_type));
                intent.putExtra("title", getString(R.string.reupload_of_photos));
                intent.putExtra("district", "");
                intent.putExtra("villageId", 0);
                intent.putExtra("campSiteId", 0);
                intent.putExtra("village", "");
                startActivity(intent);
                break;
            // Returns to the counters without saving any change.
            case R.id.btn_cancel:
                ll_city_campaign.setVisibility(View.GONE);
                ll_main.setVisibility(View.VISIBLE);
                break;
            // Rejects a "Select" placeholder in either spinner. The city is valid when it is "ALL"
            // or getFilteredcity, called with the city twice, finds at least one entity. The
            // campaign is valid when campaignList contains it. When both are invalid, only
            // "Invalid City!!" is shown.
            case R.id.btn_submit:
                String city = editText_city.getSelectedItem().toString();
                String campaign = editText_campaign.getSelectedItem().toString();

                if (city.equalsIgnoreCase("Select")) {
                    Toast.makeText(context, "Please Select City", Toast.LENGTH_LONG).show();
                    break;
                }
                if (campaign.equalsIgnoreCase("Select")) {
                    Toast.makeText(context, "Please Select Campaign", Toast.LENGTH_LONG).show();
                    break;
                }
                ArrayList<VillageEntity> entities = SelectQueries.getFilteredcity(context, city, city);
                // On success the choice is saved, the labels updated, the counters shown, both
                // spinners reset to their first entry, and counts fetched for the new choice. For
                // example, "ALL" with a listed campaign passes without any database match.
                if(((city.equalsIgnoreCase("ALL") || entities.size() > 0) && (campaignList.contains(campaign)))){
                    txt_city.setText(city);
                    txt_campaign.setText(campaign);
                    InsertQueries.setSetting(context, Settings.CITY_SELECTED, city);
                    InsertQueries.setSetting(context, Settings.CAMPAIGN_SELECTED, campaign);
                    ll_city_campaign.setVisibility(View.GONE);
                    ll_main.setVisibility(View.VISIBLE);
                    //setting default selection to first option
                    editText_city.setSelection(0);
                    editText_campaign.setSelection(0);
                    getEvidencesCount();
                }
                else if (entities.size() == 0 && (!city.equalsIgnoreCase("ALL"))) {
                    Toast.makeText(context, "Invalid City!!", Toast.LENGTH_LONG).show();
                } else if (!(campaignList.contains(campaign))) {
                    Toast.makeText(context, "Invalid Campaign!!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shows an offline toast and returns when there is no connection. It does nothing when no city
     * is saved. Otherwise it opens a new non-cancellable dialog and runs only the count download,
     * not the first two sync steps.
     */
    void getEvidencesCount() {
        if (!ContextCommons.isOnline(this)) {
            Toast.makeText(context, "Internet is unavailable. Please turn ON mobile data", Toast.LENGTH_LONG).show();
            return;
        }
        if (!"".equalsIgnoreCase(SelectQueries.getSetting(context, Settings.CITY_SELECTED))) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("Downloading data....");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            getDailyEvidencesData();
        }
    }

    /**
     * Inner AsyncTask that builds the log attachments and mail text in doInBackground.
     * onPostExecute then passes status, uris and mailContentStr to afterExecution on the main
     * thread. status stays false if any step in the main block throws, which makes the dashboard's
     * callback skip mailing. Being non-static, it uses the activity's resources, base context and
     * zipFilePath field.
     */
    abstract class PrepareLogFiles extends AsyncTask<Void, Void, Void> {
        Context context;
        ArrayList<Uri> uris = new ArrayList<>();
        String mailContentStr = "";
        boolean status = false;

        PrepareLogFiles(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Deletes earlier .zip files in the log folder before making new ones, so old
                // archives are not left behind. If the folder does not exist, listFiles returns
                // null and the loop throws; the outer catch then leaves status false.
                File f = new File(Constants.fldr);
                for (File file : f.listFiles()) {
                    if (file.getName().endsWith(".zip")) {
                        file.delete();
                    }
                }
                // The main routine zip is required. Its absolute path is kept in the activity's
                // zipFilePath field and later turned into the first attachment.
                zipFilePath = ContextCommons.generateRoutineZip(context).getAbsolutePath();

                String zipFilePathNotification = null;
                // For B1SNotification log
                try {
                    zipFilePathNotification = B1SNotifications.zipLogFileB1SNotifications(getBaseContext());
                } catch (SetupIncompleteException e) {
                    com.jaltara.gavi.logreports.Logger.d(TAG, "SetupIncompleteException in Notification");
                    e.printStackTrace();
                }

                // For B1SMetadata Log
                String zipFilePathMetadata = null;
                try {
                    zipFilePathMetadata = B1SMETADATA.zipLogFileB1SMetadata(getBaseContext());
                } catch (com.synenix.metadatainfo.SetupIncompleteException e) {
                    com.jaltara.gavi.logreports.Logger.d(TAG, "SetupIncompleteException in Metadata");
                    e.printStackTrace();
                }

                // The authority is the package name followed by ".fileprovider". FileProvider only
                // resolves it when a provider with that authority is declared for the app.
                Uri zipUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(zipFilePath));

                Uri zipUriNotification = null;
                if (zipFilePathNotification != null) {
                    zipUriNotification = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(zipFilePathNotification));
                }

                Uri zipUriMetadata = null;
                if (zipFilePathMetadata != null) {
                    zipUriMetadata = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(zipFilePathMetadata));
                }

                // Device model, Android release and app version are gathered for the mail text.
                // The version falls back to "N/A" if the package lookup fails.
                String MODEL = Build.MODEL;
                String android_version = Build.VERSION.RELEASE;
                PackageManager pm = getBaseContext().getPackageManager();
                String version = "N/A";
                try {
                    version = pm.getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String deviceId = SelectQueries.getSetting(getBaseContext(), Settings.DEVICE_ID);

                String imeiNo = "N.A.";
                try {
                    final TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // getDeviceId is read only with READ_PHONE_STATE, and can still throw or be
                    // refused depending on the Android version. Otherwise "N.A." is kept and the
                    // mail is still prepared.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                        imeiNo = mTelephonyManager.getDeviceId();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The mail text joins the app name, the phone identifier, model, Android release,
                // app version, device id and user id, in the form "<app> Tech-Support log:
                // N.A.,Name : <model>,Android : <release>,AppVer : <version>,Device : <id>,UserId:
                // <user>". The same text becomes both subject and body.
                String userId = SelectQueries.getSetting(context, Settings.USER_ID);
                mailContentStr = getResources().getString(R.string.app_name) +
                        " Tech-Support log: " + imeiNo +
                        ",Name : " + MODEL +
                        ",Android : " + android_version +
                        ",AppVer : " + version +
                        ",Device : " + deviceId +
                        ",UserId: " + userId;

                // The main zip always comes first, followed by whichever of the notification and
                // metadata zips were built.
                uris.add(zipUri);
                if (zipUriNotification != null) uris.add(zipUriNotification);
                if (zipUriMetadata != null) uris.add(zipUriMetadata);
                // Set only after every step above has finished without an exception.
                status = true;
            } catch (Exception e) {
                com.jaltara.gavi.logreports.Logger.e(TAG, e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so the afterExecution override may dismiss dialogs and
            // start activities.
            afterExecution(status, uris, mailContentStr);
        }

        /**
         * Implemented by the caller to decide what to do with the prepared attachments and mail
         * text.
         */
        abstract void afterExecution(boolean status, ArrayList<Uri> uris, String mailContentStr);
    }
}

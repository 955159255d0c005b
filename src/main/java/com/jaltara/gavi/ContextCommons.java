/*
 * Groups static helpers for app housekeeping. They schedule a repeating broadcast alarm, check
 * connectivity, compare the installed version code with the minimum and latest codes held in
 * settings, and act on server notification codes. The backup path uses takeDatabaseBackup to copy
 * the database into Constants.fldr and hand it to Tech_Req_Task, takeLogsBackup to rotate an
 * oversized log, and zip to pack files into an archive. generateRoutineZip and takeRoutineBackup
 * chain these steps. Most methods catch their own exceptions and log them, so failures reach
 * callers only as a false or null return, or not at all.
 */
package com.jaltara.gavi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.synenix.droidnotifications.B1SNotifications;
import com.synenix.droidnotifications.SetupIncompleteException;
import com.jaltara.gavi.internetTask.Tech_Req_Task;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and a log tag and keeps no other state, so its methods can be called
 * in any order.
 */
public class ContextCommons {

    private static final String TAG = ContextCommons.class.getSimpleName();

    /**
     * Schedules AlarmReceiver to fire about 30 seconds from now and then roughly hourly, unless a
     * matching broadcast PendingIntent already exists. The existence check and the scheduling both
     * use request code 12345678 and the same explicit intent. Changing either in one place would
     * make the check look at a different PendingIntent.
     */
    public static void setAlarm(Context context) {
        Log.d(TAG, "inside set Alarm");
        try {
            Intent intent = new Intent();
            intent.setClass(context, AlarmReceiver.class);
            // When no matching PendingIntent exists, FLAG_NO_CREATE returns null instead of
            // creating one, and that null is how an alarm set earlier is detected.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345678, intent, PendingIntent.FLAG_NO_CREATE);
            boolean isAlarmActive = pendingIntent != null;
            if (isAlarmActive) {
                Log.d("myTag", "Alarm is already active");
            } else {
                Logger.d(TAG, "Setting alarm");
                // FLAG_CANCEL_CURRENT replaces any stale PendingIntent before the new one is
                // handed to AlarmManager.
                PendingIntent piAlarmTrigger = PendingIntent.getBroadcast(context, 12345678, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                int seconds = 30;
                calendar.add(Calendar.SECOND, seconds);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.ENGLISH);
                Log.d(TAG, "next alarmtime=" + sdf.format(new Date(calendar.getTimeInMillis())));
                if (alarmManager != null) {
                    // setInexactRepeating lets the system batch firings, so both the first run and
                    // the hourly interval are approximate; RTC_WAKEUP wakes the device at that
                    // wall-clock time.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, piAlarmTrigger);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true for a network that is connected or still connecting, and false when there is no
     * active network.
     */
    public static boolean isOnline(Context context) {
        Logger.d(TAG, "inside isOnline");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Returns true when the installed versionCode is below either the minimum or the latest code
     * stored in settings; for example, installed 40 with min 35 and latest 42 gives true. A
     * missing or non-numeric setting makes parseInt throw, which is caught and leaves the result
     * false, as does a null activity.
     */
    static boolean checkForLastestVersion(Activity activity) {
        boolean requireOTA = false;
        if (activity != null) {
            PackageInfo pInfo;
            try {
                pInfo = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);

                int minVersion = 0;
                int latestVersion = 0;
                try {
                    int versionCode = pInfo.versionCode;

                    String strMinVersion = SelectQueries.getSetting(activity, Settings.MIN_APP_CODE);
                    Logger.d(TAG, "" + strMinVersion);
                    minVersion = Integer.parseInt(SelectQueries.getSetting(activity, Settings.MIN_APP_CODE));
                    latestVersion = Integer.parseInt(SelectQueries.getSetting(activity, Settings.LATEST_APP_CODE));

                    if (versionCode < minVersion || versionCode < latestVersion) {
                        requireOTA = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return requireOTA;
    }

    /**
     * Shows one of two dialogs based on the same settings. Below the minimum, it shows a
     * non-cancelable prompt to open the store; otherwise, below the latest, it shows a cancelable
     * update prompt. The minimum check comes first, so installed 30 with min 35 and latest 42 gets
     * only the mandatory dialog. If min cannot be parsed, latest is never read, both stay 0, and
     * no dialog appears.
     */
    static void showLatestVersionAlert(final Activity activity) {
        try {
            final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            int versionCode = 0;
            int latestVersion = 0;
            int minVersion = 0;
            try {
                versionCode = pInfo.versionCode;
                minVersion = Integer.parseInt(SelectQueries.getSetting(activity, Settings.MIN_APP_CODE));
                latestVersion = Integer.parseInt(SelectQueries.getSetting(activity, Settings.LATEST_APP_CODE));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (versionCode < minVersion) {
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.app_name))
                        .setMessage("You are using a very old version of " + activity.getString(R.string.app_name) + " Please update the app to enjoy full functionalities")
                        .setCancelable(false)
                        .setPositiveButton("Go to Playstore", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The store link is the app_link string with the package name
                                // appended.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(activity.getString(R.string.app_link) + pInfo.packageName)));
                            }
                        }).show();
            } else if (versionCode < latestVersion) {
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.app_name))
                        .setMessage("Please update the app to enjoy latest functionalities.")
                        .setCancelable(true)
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(activity.getString(R.string.app_link) + pInfo.packageName)));
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a database backup and zips it together with the current log file
     * and, if present, the previous log file.
     */
    public static File generateRoutineZip(Context context) {
        // The archive gets up to three entries in a fixed order: database backup, current log,
        // previous log. Slot 0 is null when the backup failed, and slot 2 stays null when no .1
        // log exists. zip catches the failure on each such entry and skips it, so the archive
        // still holds the others.
        Logger.d(TAG, "generateRoutineZip");
        File routineZipFile = null;
        try {

            //Fetch DB file
            File dbbackupFile = takeDatabaseBackup(context);
            String dbbackup = dbbackupFile != null ? dbbackupFile.getAbsolutePath() : null;

            //Fetch Logfile
            String logfile = Constants.logFileName;

            //Fetch Previous Logfile if exists
            String previousLogFileName = Constants.logFileName + ".1";
            File previousLogFile = new File(previousLogFileName);
            String[] fileNamesArray = new String[3];
            fileNamesArray[0] = dbbackup;
            fileNamesArray[1] = logfile;
            if (previousLogFile.exists()) {
                fileNamesArray[2] = previousLogFileName;
            } else {
                Logger.d(TAG, "logfile.txt.1 does not exists, search path : " + previousLogFileName);
            }

            // The archive is named by the current time in milliseconds inside Constants.fldr. A
            // File for that path is returned even if zip failed, because zip reports errors only
            // to the log.
            String zipfileName = Constants.fldr + System.currentTimeMillis() + ".zip";
            zip(fileNamesArray, zipfileName);
            routineZipFile = new File(zipfileName);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return routineZipFile;
    }

    /**
     * Runs the database backup and log rotation on a new thread, so it returns at once and gives
     * the caller no result. Only when the backup file exists afterwards is its bare file name, not
     * its full path, stored under ROUTINE_BACKUP_DONE.
     */
    public static void takeRoutineBackup(final Context context) {

        Logger.d(TAG, "takeRoutineBackup");

        Thread backupThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    //Take Database Backup
                    File dbbackupFile = ContextCommons.takeDatabaseBackup(context.getApplicationContext());

                    //Take Logs Backup
                    ContextCommons.takeLogsBackup();

                    if (dbbackupFile != null && dbbackupFile.exists()) {
                        String filePath = dbbackupFile.getName();
                        //save database backup file name into routine backup setting
                        InsertQueries.setSetting(context, Settings.ROUTINE_BACKUP_DONE, filePath);
                    } else {
                        Logger.d(TAG, "dbbackupFilePath does not exist or is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        backupThread.start();
    }

    /**
     * Rotates the log only once it reaches 100 MiB. Integer division turns the byte length into
     * whole mebibytes, so 104857599 bytes gives 99 and nothing happens, while 104857600 gives 100.
     * With no .1 file, the current log is simply renamed to .1. Otherwise the old .1 is renamed to
     * a timestamped file, zipped into Constants.fldr and deleted, and then the current log takes
     * the .1 name. Returns true only when that last rename succeeds.
     */
    static boolean takeLogsBackup() {
        Logger.d(TAG, "takeLogsBackup");
        boolean done = false;
        try {
            File logFile = new File(Constants.logFileName);
            if (logFile.isFile() && (logFile.length() / 1024) / 1024 >= 100) {
                String previousLogFileName = Constants.logFileName + ".1";
                File oldLogFileName = new File(previousLogFileName);
                if (!oldLogFileName.exists()) {
                    done = isRenameSuccess(logFile, oldLogFileName);
                } else {
                    //move old log file logfile.txt.1 into a timestamped file
                    String timestampedLogFileName = Constants.logFileName + "." + System.currentTimeMillis();
                    File timestampedLogFile = new File(timestampedLogFileName);
                    //timestamped file already exists
                    if (timestampedLogFile.exists()) {
                        timestampedLogFile.delete();
                    }
                    //rename the old log file to the timestamped file
                    boolean status = isRenameSuccess(oldLogFileName, timestampedLogFile);
                    if (status) {
                        // The clock is read again here, so the zip name can differ from the log
                        // file's timestamp by a few milliseconds.
                        String logfileRoutineZip = Constants.fldr + System.currentTimeMillis() + ".zip";
                        String[] logfileRoutine = {timestampedLogFileName};

                        //Make the timestamped file into zip for routine backup
                        zip(logfileRoutine, logfileRoutineZip);

                        //delete the timestamped file after zip creation
                        timestampedLogFile.delete();

                        //move logfile.txt into logfile.txt.1
                        done = isRenameSuccess(logFile, oldLogFileName);
                    } else {
                        Logger.d(TAG, "RENAME FAILED");
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return done;
    }

    /**
     * The NOTIFICATION_CODE setting is expected to hold a JSON array of objects, each with a
     * message field. A null or malformed setting makes the JSONArray constructor throw, and
     * nothing runs. Inside the loop, an element that is not an object yields null from
     * optJSONObject, and the resulting exception skips only that element.
     */
    public static void processSyncTaskForNotificationCode(Context context) {
        Logger.d(TAG, "processSyncTaskForNotificationCode");
        try {
            String notificationCodeArrayStr = SelectQueries.getSetting(context, Settings.NOTIFICATION_CODE);
            JSONArray notificationCodeArray = new JSONArray(notificationCodeArrayStr);
            Logger.d(TAG, "ARRAY SIZE: " + notificationCodeArray.length());
            for (int i = 0; i < notificationCodeArray.length(); i++) {
                try {
                    JSONObject jsonObject = notificationCodeArray.optJSONObject(i);
                    // A missing message becomes an empty string, which matches no code and so does
                    // nothing.
                    String message = jsonObject.optString("message", "");

                    processNotificationCodes(context, message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the exact message text. TECH_REQ starts Tech_Req_Task with a null file path,
     * SYNC starts SyncService, and NOTIFICATION fetches notifications for the stored device id;
     * any other text is ignored.
     */
    static void processNotificationCodes(Context context, String message) {
        Logger.d(TAG, "processNotificationCodes");
        try {
            if ("TECH_REQ".equals(message)) {
                new Tech_Req_Task(context, null) {

                    @Override
                    protected void afterExecution(boolean isSuccessful, String response) {
                        if (isSuccessful) {
                            Logger.d(ContextCommons.TAG, "Tech_Req_Task, done sending logs to webserver");
                        } else {
                            if ("403".equals(response)) {
                                Toast.makeText(context, "Session expired. Please login again.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }.execute();

            } else if ("SYNC".equals(message)) {
                Intent intent = new Intent(context, SyncService.class);
                context.startService(intent);
            } else if ("NOTIFICATION".equals(message)) {
                Log.d(TAG, "msg :" + message);
                String deviceId = SelectQueries.getSetting(context, Settings.DEVICE_ID);
                try {
                    B1SNotifications.fetchB1SNotifications(context, deviceId);
                } catch (SetupIncompleteException e) {
                    e.printStackTrace();
                    Logger.d(TAG, "SetupIncompleteException");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startPendingUploadActivity(Context context) {
        Logger.d(TAG, "startPendingUploadActivity");
        Intent intent = new Intent(context, PendingUploadActivity.class);
        context.startActivity(intent);
    }

    /**
     * Wraps File.renameTo, which signals most failures by returning false; any exception it throws
     * is logged and also yields false.
     */
    private static boolean isRenameSuccess(File srcPath, File destPath) {
        Logger.d(TAG, "isRenameSuccess");
        boolean result = false;
        Logger.d(TAG, "Src path : " + srcPath.getAbsolutePath() + ", dest path : " + destPath.getAbsolutePath());
        try
        {
            result = srcPath.renameTo(destPath);
        } catch (Exception e)
        {
            Logger.e(TAG, e);
        }
        return result;
    }

    /**
     * Copies the HUL_DEALERBOARD database into Constants.fldr, then starts Tech_Req_Task with the
     * copy's path. The name is built from the month abbreviation, day, year, 12-hour time with AM
     * or PM, and the device id. Because the name has minute precision, two backups in the same
     * minute share one name. The File is returned as soon as the task starts, before its result is
     * known, and stays null if anything before it throws.
     */
    static File takeDatabaseBackup(Context context) {
        Logger.d(TAG, "in takeDatabaseBackup");
        File dbbackupFile = null;
        try {
            // Locale.US fixes the month abbreviation and the AM/PM marker regardless of the device
            // language.
            SimpleDateFormat formatter = new SimpleDateFormat("MMMddyyyy_hh_mma", Locale.US);
            String dbbackupFileName = formatter.format(new Date(System.currentTimeMillis()));
            String deviceId = SelectQueries.getSetting(context, Settings.DEVICE_ID);

            dbbackupFileName = Constants.fldr + dbbackupFileName + "@" + deviceId + ".db";

            Logger.d(TAG, "dbbackup file name : " + dbbackupFileName);

            //fetch DB file
            String dblogfile = context.getDatabasePath("HUL_DEALERBOARD").getAbsolutePath();
            //copy that DB file into the backup folder
            Commons.copyTextFile(dblogfile, dbbackupFileName);

            new Tech_Req_Task(context, dbbackupFileName) {

                @Override
                protected void afterExecution(boolean isSuccessful, String response) {
                    if (isSuccessful) {
                        Logger.d(ContextCommons.TAG, "Tech_Req_Task,done sending file to webserver");
                    } else {
                        if ("403".equals(response)) {
                            Toast.makeText(context, "Session expired. Please login again.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.execute();
            dbbackupFile = new File(dbbackupFileName);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return dbbackupFile;
    }

    /**
     * Writes each path in _files as one entry of a new archive, copying through a 1024-byte
     * buffer. A file that cannot be opened or read is skipped, and the rest are still added. Only
     * a failure to create the archive itself stops the whole method.
     */
    private static void zip(String[] _files, String zipFileName) {
        Logger.d(TAG, "inside zip");
        try {
            int BUFFER = 1024;
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];
            Logger.d(TAG, "byte " + BUFFER);

            for (int i = 0; i < _files.length; i++) {
                try
                {
                    Log.d(TAG, "file length" + _files.length);
                    Log.d(TAG, "i = " + i);
                    Log.v("Compress", "Adding: " + _files[i]);
                    Logger.d("Compress", "Adding: ");
                    FileInputStream fi = new FileInputStream(_files[i]);
                    origin = new BufferedInputStream(fi, BUFFER);
                    String fileNameInsideZip = null;
                    if (i == 0) {
                        fileNameInsideZip = _files[i].substring(_files[i].lastIndexOf("/") + 1);
                    } else {
                        fileNameInsideZip = _files[i].substring(_files[i].lastIndexOf("/") + 2);
                    }
                    ZipEntry entry = new ZipEntry(fileNameInsideZip);
                    out.putNextEntry(entry);
                    int count;

                    // read returns -1 at end of file; each pass writes only the count bytes
                    // actually read, so a short final chunk is not padded.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }

                    origin.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // An input that opened but failed while being added is closed here.
                    if (origin != null) try { origin.close(); } catch (IOException ignored) { }
                }

            }

            // Closing the ZipOutputStream finishes the archive and closes the underlying file
            // stream; the zip is not complete until this runs.
            out.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }

    }

}

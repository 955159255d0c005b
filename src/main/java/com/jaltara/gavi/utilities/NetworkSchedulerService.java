/*
 * Runs as a scheduled JobService. On each job start it does the same pending-upload check as
 * ConnectivityReceiver, calls ContextCommons.setAlarm, and registers a ConnectivityReceiver for
 * connectivity broadcasts while the job lives. The receiver is built once in onCreate, so
 * onStartJob and onStopJob register and unregister the same instance. onStopJob must come after
 * onStartJob, because unregistering a receiver that was never registered throws. Pending
 * "startDay" records are loaded into attendanceEntityArrayList, which startUpload and
 * UploadAttendance walk one record per BgLoginAuditTask.
 */
package com.jaltara.gavi.utilities;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jaltara.gavi.ContextCommons;
import com.jaltara.gavi.Settings;
import com.jaltara.gavi.entities.StartDayEntity;
import com.jaltara.gavi.internetTask.BgEvidanceUploadWSCalls;
import com.jaltara.gavi.internetTask.BgLoginAuditTask;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.SelectQueries;

import java.util.ArrayList;

import org.json.JSONObject;

public class NetworkSchedulerService extends JobService implements
        ConnectivityReceiver.ConnectivityReceiverListener {
    private static final String TAG = NetworkSchedulerService.class.getSimpleName();
    ArrayList<StartDayEntity> attendanceEntityArrayList;

    /**
     * A single instance, so the receiver registered in onStartJob is exactly the one onStopJob
     * removes.
     */
    private ConnectivityReceiver mConnectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "NetworkSchedulerService created =bg");
        mConnectivityReceiver =
                new ConnectivityReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand =bg");
        // START_NOT_STICKY tells the system not to recreate the service after it is killed from
        // this start path.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.d(TAG, "onStartJob =bg");
        showPendingItemNotification(this);
        ContextCommons.setAlarm(this);
        registerReceiver(mConnectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Returning true reports the job as still running. The registered receiver then stays
        // active until the system calls onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.d(TAG, "onStopJob =bg");
        // Returning true asks the scheduler to reschedule the job after it has been stopped.
        unregisterReceiver(mConnectivityReceiver);
        return true;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }

    private void showPendingItemNotification(Context context) {
        Logger.d(TAG, "showPendingItemNotification =bg");

        if (context == null) {
            Logger.d(TAG, "context null =bg");
        }
        try {

            // Uses the service itself as the context. An empty stored password skips the query and
            // the upload entirely.
            String password = SelectQueries.getSetting(context, Settings.PASSWORD);
            if (!"".equals(password)) {
                String deviceId = SelectQueries.getSetting(context, Settings.DEVICE_ID);
                Logger.d(TAG, "deviceId= " + deviceId+" =bg");
                attendanceEntityArrayList = SelectQueries.getStartDayPendingUploads(context, deviceId, "startDay");

                if (attendanceEntityArrayList.size() > 0) {
                    Logger.d(TAG, "has pending Upload =bg");
                    new BgEvidanceUploadWSCalls(context, attendanceEntityArrayList) {
                        @Override
                        public void afterExecution(boolean isSuccess, String errorMesssage, JSONObject jsonObject) {
                            Logger.d(TAG, "afterExecution =bg");
                        }
                    };
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends only the record at pointer: pointer 2 sends the third pending record, and that task's
     * afterExecution then moves on to pointer 3.
     */
    private void startUpload(Context context,final int pointer){
        Logger.d(TAG, "startUpload =bg");
        StartDayEntity startDayEntity = attendanceEntityArrayList.get(pointer);
        ArrayList<StartDayEntity> startDayEntityArrayList = new ArrayList<>();
        startDayEntityArrayList.add(startDayEntity);
        UploadAttendance(context,pointer,startDayEntityArrayList);
    }

    private  void UploadAttendance(Context applicationContext, final int pointer, ArrayList<StartDayEntity> startDayEntityArrayList){
        new BgLoginAuditTask(applicationContext, startDayEntityArrayList) {
            @Override
            protected void afterExecution(Boolean result) {
                Logger.d(TAG, "afterExecution =bg");
                startUpload(applicationContext,pointer+1);
            }

            @Override
            protected void notUploaded(String response, String errorMessage) {
                // A failed record only logs here, so the walk does not continue past it.
                Logger.d(TAG, "notUploaded =bg");
            }
        };
    }
}

/*
 * Listens for connectivity broadcasts and acts only when the active network is connected or
 * connecting. It then checks for a stored password and loads this device's pending records of type
 * "startDay". If any exist, the whole list goes to a BgEvidanceUploadWSCalls instance whose
 * completion callback only logs. attendanceEntityArrayList holds that list and is the state shared
 * with startUpload. startUpload walks the list one record at a time through BgLoginAuditTask, and
 * each task's success callback starts the next index.
 */
package com.jaltara.gavi.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltara.gavi.Settings;
import com.jaltara.gavi.entities.StartDayEntity;
import com.jaltara.gavi.internetTask.BgEvidanceUploadWSCalls;
import com.jaltara.gavi.internetTask.BgLoginAuditTask;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.SelectQueries;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityReceiver.class.getSimpleName();
    /**
     * Filled by showPendingItemNotification on each connected broadcast; startUpload indexes into
     * it, so it must be loaded first.
     */
    ArrayList<StartDayEntity> attendanceEntityArrayList;

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }


    /**
     * Reads the current active network from ConnectivityManager rather than from the broadcast
     * extras. A null network counts as disconnected, and nothing happens on a disconnect.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "app onReceive =bg");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if(isConnected == true){
            showPendingItemNotification(context);
        }
    }

    private void showPendingItemNotification(Context context) {
        Logger.d(TAG, "showPendingItemNotification =bg");

        try {

            // A non-empty stored password is the gate: with no password saved, no query or upload
            // is attempted.
            String password = SelectQueries.getSetting(context.getApplicationContext(), Settings.PASSWORD);
            if (!"".equals(password)) {
                String deviceId = SelectQueries.getSetting(context.getApplicationContext(), Settings.DEVICE_ID);
                // Pending records are filtered by this device's id and by the "startDay" type.
                attendanceEntityArrayList = SelectQueries.getStartDayPendingUploads(context.getApplicationContext(), deviceId, "startDay");

                if (attendanceEntityArrayList.size() > 0) {
                    Logger.d(TAG, "calling startUpload =bg");
                    new BgEvidanceUploadWSCalls(context, attendanceEntityArrayList) {
                        @Override
                        public void afterExecution(boolean isSuccess, String errorMesssage, JSONObject jsonObject) {
                            Logger.d(TAG, "afterExecution =bg");
                        }
                    };
                }
            }

        } catch (Exception e) {
            // Any failure in the settings lookup, the query or the upload setup is printed and
            // swallowed here rather than thrown out of onReceive.
            e.printStackTrace();
        }

    }

    /**
     * Sends the record at index pointer on its own, wrapped in a one-item list. With three pending
     * records the chain runs pointer 0, then 1, then 2, each step started from the previous task's
     * afterExecution.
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
                // Only this success callback advances the chain. notUploaded just logs, so a
                // failed record ends the walk at that record.
                startUpload(applicationContext,pointer+1);
            }

            @Override
            protected void notUploaded(String response, String errorMessage) {
                Logger.d(TAG, "notUploaded =bg");
            }
        };
    }



}

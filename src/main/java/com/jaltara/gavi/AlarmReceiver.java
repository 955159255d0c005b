package com.jaltara.gavi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.utilities.SheduleJob;

/**
 * Receives the hourly alarm set by ContextCommons.setAlarm and schedules the upload job again, so
 * pending records are retried through the same path.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "alarm received =bg");
        // The alarm only schedules the upload job again, so a retry follows the same path as any
        // other upload.
        SheduleJob.scheduleJob(context);
    }
}

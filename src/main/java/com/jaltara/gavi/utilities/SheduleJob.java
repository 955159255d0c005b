/*
 * Schedules NetworkSchedulerService with the platform JobScheduler under job id 0, so calling it
 * again replaces the earlier pending job instead of adding a second one.
 */
package com.jaltara.gavi.utilities;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

public class SheduleJob {
    private static String TAG = SheduleJob.class.getSimpleName();

    public static void scheduleJob(Context context) {
        Log.d(TAG, "scheduleJob() =bg");
        try {
            // Any network type satisfies the constraint. The 30000 ms override deadline lets the
            // job run after 30 seconds even if its constraints are unmet. Persistence keeps the
            // job across reboots; this needs the boot-completed permission, and without it the
            // build or schedule call throws and is caught below.
            JobInfo myJobInfo = new JobInfo.Builder(0, new ComponentName(context, NetworkSchedulerService.class))
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setOverrideDeadline(30000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.schedule(myJobInfo);
            } else {
                Log.d(TAG, "jobScheduler null =bg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Checks the background upload path under Robolectric. Seeded pending records are uploaded by
 * NetworkSchedulerService's job, and the hourly alarm and AlarmReceiver chain schedule that job.
 * Each test starts from a fresh StandInServer and freshly seeded records. Each then waits for the
 * upload to finish, shown by the record status turning CLOSED, the server's task type and a single
 * metadata entry.
 */
package com.jaltara.gavi;

import static com.jaltara.gavi.AppTestSupport.freshServer;
import static com.jaltara.gavi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;


import com.jaltara.gavi.utilities.NetworkSchedulerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = freshServer();
        app = RuntimeEnvironment.getApplication();
        PendingRecords.seed(app);
    }

    /**
     * Polls until the seeded record's status becomes "CLOSED", since the upload runs off the test
     * thread. It then checks that the server recorded the task as "collected" with exactly one
     * metadata entry, so both a repeated upload and no upload fail.
     */
    private void awaitUploaded() throws Exception {
        waitUntil(() -> "CLOSED".equals(PendingRecords.status(app)));
        assertEquals("collected", server.task(PendingRecords.START_ID).getString("type"));
        assertEquals(1, server.metadata.size());
    }

    @Test
    public void theJobUploadsWhatIsPendingAndSetsTheHourlyAlarm() throws Exception {
        NetworkSchedulerService job = Robolectric.buildService(NetworkSchedulerService.class).create().get();
        // onStartJob is given null parameters and must return true.
        assertTrue(job.onStartJob(null));
        awaitUploaded();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm returns the alarm the job set; it must repeat every hour and fire
        // AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theAlarmSchedulesTheJobThatUploads() throws Exception {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        // Idling the main looper delivers the broadcast, so AlarmReceiver can schedule the job
        // before the job is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver's job is expected under job id 0.
        JobInfo pending = scheduler.getPendingJob(0);
        assertEquals(NetworkSchedulerService.class.getName(), pending.getService().getClassName());
        // The job's service is started by hand to finish the chain and prove that the scheduled
        // service performs the upload.
        Robolectric.buildService(NetworkSchedulerService.class).create().get().onStartJob(null);
        awaitUploaded();
    }
}

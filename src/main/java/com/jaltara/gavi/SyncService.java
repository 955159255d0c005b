/*
 * Runs a chained background sync each time the service is started. Log lines are trimmed on a
 * worker thread, and the sync itself only starts if the device is online. A settings download runs
 * first; only when it succeeds does a taluka download start. Only when that second download
 * succeeds does the service stop itself, and binding to the service is refused.
 */
package com.jaltara.gavi;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.jaltara.gavi.internetTask.GetSettingsTask;
import com.jaltara.gavi.internetTask.GetTalukaTask;
import com.jaltara.gavi.logreports.Logger;

public class SyncService extends Service {

    private static final String TAG = SyncService.class.getSimpleName();

    private int metaData = 0;
    private int count = 0;
    int checkCount = 0;
    int currentCount = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // AsyncTask.execute runs the log trimming on the shared serial executor, off the main
        // thread that onStartCommand runs on.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Logger.removeLines(TAG,"removing lines from async");
            }
        });

        Logger.d(TAG,"inside start command");
        if (ContextCommons.isOnline(this))
        {
            getSettings();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be driven through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void getSettings(){
        new GetSettingsTask(getBaseContext(),""){

            @Override
            protected void afterExecution(boolean flagSuccess, String errorMsg) {
                if (flagSuccess)
                {
                    Logger.d(TAG,"call getTaluka");
                    // The taluka step is reached only from a successful settings task, so the two
                    // downloads never overlap.
                    getTaluka();
                }
            }


        }.execute();
    }

    private void getTaluka(){

        Logger.d(TAG,"inside getTaluka");

        new GetTalukaTask(getBaseContext(),""){
            @Override
            protected void afterExecution(boolean flagSuccess, String errorMsg) {
                if (flagSuccess)
                {
                    Logger.d(TAG,"call getShops");
                    // stopSelf is reached only on success; after a failure in either step this
                    // code leaves the service running.
                    stopSelf();
                }
            }
        }.execute();
    }
}

/*
 * Sends a list of StartDayEntity records one at a time, each through its own BgLoginAuditTask on
 * the shared thread pool. The next upload starts only from the previous task's success callback,
 * so records go out in order even though each runs on a pool thread. The constructor starts the
 * chain itself. The subclass's afterExecution is called once with true after the last record, or
 * once with false and the error message on the first failure.
 */
package com.jaltara.gavi.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.gavi.entities.StartDayEntity;
import com.jaltara.gavi.logreports.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BgEvidanceUploadWSCalls {

    private final String TAG = BgEvidanceUploadWSCalls.class.getSimpleName();
    private Context context;
    private String data_id[];
    ArrayList<StartDayEntity> startDayEntities;
    private int count = 0;

    /**
     * With an empty list, afterExecution(true, "", null) runs before construction finishes. With a
     * null context nothing is sent and afterExecution is never called. Exceptions thrown here are
     * only logged.
     */
    public BgEvidanceUploadWSCalls(Context context, ArrayList<StartDayEntity> startDayEntities) {
        try {
            Logger.d(TAG, "in BgWebServiceCalls");
            this.context = context;
            this.startDayEntities = startDayEntities;

            ///start data uploads to ws
            if (context != null) {
                Logger.d(TAG, "starting BG uploads with pointer : " + 0 + ", uploads size: " + this.startDayEntities.size());
                startUpload(this.context, 0);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * k is the index of the next record to send.
     */
    private void startUpload(Context context, int k) {
        Logger.d(TAG, "startUpload");
        // stop once every entity has been sent, and tell the caller
        if (k >= startDayEntities.size()) {
            afterExecution(true, "", null);
            return;
        }
        StartDayEntity startDayEntity = startDayEntities.get(k);
        // BgLoginAuditTask takes its start id from element 0 of its list, so passing exactly one
        // record keeps that id tied to the record being sent.
        ArrayList<StartDayEntity> startDayEntityArrayList = new ArrayList<>();
        startDayEntityArrayList.add(startDayEntity);
        UploadAttendance(context, k, startDayEntityArrayList);
    }


    private void UploadAttendance(final Context applicationContext, final int pointer, ArrayList<StartDayEntity> startDayEntityArrayList) {
        BgLoginAuditTask bgTask = new BgLoginAuditTask(applicationContext, startDayEntityArrayList) {
            @Override
            protected void afterExecution(Boolean retVal) {
                Logger.d(BgEvidanceUploadWSCalls.this.TAG, "afterExecution");
                // Moves on to the next index only after the whole upload, metadata included, has
                // succeeded.
                BgEvidanceUploadWSCalls.this.startUpload(applicationContext, pointer + 1);
            }

            @Override
            protected void notUploaded(String errCode, String errMsg) {
                // Failure does not advance the pointer, so later entities in the list are not sent
                // in this run; the caller is told of the failure.
                Logger.d(BgEvidanceUploadWSCalls.this.TAG, "notUploaded");
                BgEvidanceUploadWSCalls.this.afterExecution(false, errMsg, null);
            }
        };
        bgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On failure response holds the error message. This class always passes null for obj.
     */
    public abstract void afterExecution(boolean status, String response, JSONObject obj);

}

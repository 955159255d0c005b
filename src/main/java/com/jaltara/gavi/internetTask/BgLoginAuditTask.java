/*
 * Background upload of start-day records. doInBackground posts each record as a multipart request
 * with two images, an optional video and Base64-encoded form fields, then reads the JSON reply.
 * When the device is offline it marks the first record's row INPROGRESS instead. On success
 * onPostExecute starts a metadata web service call for the start id, and that call's result
 * decides whether afterExecution(true) or notUploaded runs. The fields response, errCode, errMsg,
 * startId and retVal are written on the worker thread and read in onPostExecute and the metadata
 * callback.
 */
package com.jaltara.gavi.internetTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.gavi.Constants;
import com.jaltara.gavi.Commons;
import com.jaltara.gavi.ContextCommons;
import com.jaltara.gavi.entities.StartDayEntity;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.UpdateQueries;
import com.jaltara.gavi.tables.STARTDAY_TBL;
import com.jaltara.gavi.utilities.MultipartUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BgLoginAuditTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = BgLoginAuditTask.class.getSimpleName();
    private Context context;
    /**
     * errMsg keeps its default and errCode stays empty unless the server returns a nonzero error
     * code.
     */
    private String response, errCode = "", errMsg = "Error sending Data", startId = "";
    private ArrayList<StartDayEntity> startDayEntityList;
    /**
     * Package-private and also set by the metadata callback below.
     */
    boolean retVal = false;

    public BgLoginAuditTask(Context context, ArrayList<StartDayEntity> startDayEntityList) {
        this.context = context;
        this.startDayEntityList = startDayEntityList;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Logger.d(TAG, "Data=" + startDayEntityList);

        try {
            if (ContextCommons.isOnline(context)) {
                for (StartDayEntity startDayEntity : startDayEntityList) {
                    // This always takes the id of element 0, not of the current record, so with
                    // several records the metadata upload is run for the first one only.
                    startId = String.valueOf(startDayEntityList.get(0).startId);

                    // A null image path makes the File constructor throw NullPointerException,
                    // which the catch blocks below do not handle.
                    File img1 = new File(startDayEntity.imagePath);
                    File img2 = new File(startDayEntity.imagePath2);
                    MultipartUtility multipart = new MultipartUtility(context, Constants.SITE_IMAGE_UPLOAD_URL, "UTF-8");
                    // A missing file is replaced by a text field holding the encoded words "File
                    // Not Found", so the request always carries an image1 part.
                    if (img1.exists())
                        multipart.addFilePart("image1", img1);
                    else
                        multipart.addFormField("image1", Commons.getBase64Encoded("File Not Found"));

                    if (img2.exists())
                        multipart.addFilePart("image2", img2);
                    else
                        multipart.addFormField("image2", Commons.getBase64Encoded("File Not Found"));

                    // When this path is null, no video file part is added here.
                    if (startDayEntity.accuracy != null) {
                        File vid1 = new File(startDayEntity.accuracy);//this is used as video path.
                        if (vid1.exists())
                            multipart.addFilePart("video", vid1);
                        else
                            multipart.addFormField("video", Commons.getBase64Encoded("File Not Found"));
                    }

                    // The "" prefix turns a null value into the text null before encoding. For
                    // example, null remarks are sent as the Base64 of "null", not left out.
                    multipart.addFormField("entity_id", Commons.getBase64Encoded("" + startDayEntity.startId));
                    multipart.addFormField("device_id", Commons.getBase64Encoded("" + startDayEntity.deviceId));
                    multipart.addFormField("date", Commons.getBase64Encoded("" + startDayEntity.startDate));
                    multipart.addFormField("remarks", Commons.getBase64Encoded("" + startDayEntity.remarks));
                    multipart.addFormField("latitude", Commons.getBase64Encoded("" + startDayEntity.latitude));
                    multipart.addFormField("longitude", Commons.getBase64Encoded("" + startDayEntity.longitude));
                    // A second video part is added here with the path as text, so a request can
                    // carry both a video file part and this field.
                    multipart.addFormField("video", Commons.getBase64Encoded("" + startDayEntity.accuracy));
                    // tag and day_flag below are both filled from day.
                    multipart.addFormField("tag", Commons.getBase64Encoded("" + startDayEntity.day));
                    multipart.addFormField("dateid", Commons.getBase64Encoded("" + startDayEntity.dateId));
                    multipart.addFormField("refid", Commons.getBase64Encoded("" + startDayEntity.referenceId));

                    multipart.addFormField("type", Commons.getBase64Encoded("" + startDayEntity.type));
                    multipart.addFormField("day_flag", Commons.getBase64Encoded("" + startDayEntity.day));
                    multipart.addFormField("distance", Commons.getBase64Encoded("" + startDayEntity.distance));
                    multipart.addFormField("reject_reason", Commons.getBase64Encoded("" + startDayEntity.reject_reason));
                    multipart.addFormField("reject_remark", Commons.getBase64Encoded("" + startDayEntity.reject_remark));
                    multipart.addFormField("site_issue", Commons.getBase64Encoded("" + startDayEntity.site_issue));

                    multipart.addFormField("created", Commons.getBase64Encoded("" + startDayEntity.created));

                    response = multipart.finish();
                    Logger.d(TAG, "response=" + response);
                    // This marker is checked before JSON parsing, so that text is never handed to
                    // JSONObject.
                    if (response.contains("Error from server")) {
                        retVal = false;
                    } else {
                        // A body that is not JSON, or a reply with no status key, throws
                        // JSONException and ends as a failure.
                        JSONObject obj = new JSONObject(response);
                        if ("success".equals(obj.getString("status"))) {
                            retVal = true;
                        } else {
                            // optInt returns 0 when code is absent. For example, code 5 sets
                            // errCode to "5" and errMsg to Commons.getWSErrors(5), while code 0
                            // keeps the defaults.
                            int code = obj.optInt("code", 0);
                            if (code != 0) {
                                errMsg = Commons.getWSErrors(code);
                                errCode = "" + code;
                            }
                            retVal = false;
                        }
                    }
                    // the first record that fails ends the loop, so success means all were sent
                    if (!retVal) break;
                }
            } else {
                Logger.d(TAG, "no internet");

                // Offline, only the first record's row is marked, and the caller then gets
                // notUploaded with errCode "" and "Error sending Data".
                ContentValues cv = new ContentValues();
                cv.put(STARTDAY_TBL.STATUS, "INPROGRESS");
                UpdateQueries.updateDataTBL(context, cv, String.valueOf(startDayEntityList.get(0).startId));
                retVal = false;
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
            retVal = false;
        } catch (JSONException e1) {
            Logger.e(TAG, e1);
            e1.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Runs on the main thread. result is true only after the loop has run, so startId holds a
     * numeric string when it is parsed here.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "onpostResult=" + response);
        if (result) {
            Upload_metadata(Integer.parseInt(startId), this);
        } else {
            Logger.d(TAG, "errCode=" + errCode + " errMsg=" + errMsg);
            notUploaded(errCode, errMsg);
        }
    }

    /**
     * Called only after both the record upload and the metadata upload succeed.
     */
    protected abstract void afterExecution(Boolean retVal);

    protected abstract void notUploaded(String errCode, String errMsg);

    /**
     * k is the start id, passed to the metadata service as a string. mytask is this same task,
     * whose afterExecution reports success to the owner.
     */
    public void Upload_metadata(final int k, final BgLoginAuditTask mytask) {
        Logger.d(TAG, "Upload_metadata");
        Logger.d(TAG, "metadata uploads, pointer : " + k);
        METADATA_WEBSERVICE mainWS = new METADATA_WEBSERVICE(context, String.valueOf(k), "") {
            @Override
            public void beforeExecution() {

            }

            @Override
            protected void afterExecution(boolean status, String response, JSONObject obj) {
                try {
                    Logger.d("after_exe of Metadata ws", "status:" + status);
                    if (status) {
                        BgLoginAuditTask.this.retVal = true;
                        Logger.d(BgLoginAuditTask.TAG, "finish with metadata for " + k + " data id uploads");
                        mytask.afterExecution(status);
                    } else {
                        // Both branches report the same failure. A null obj throws
                        // NullPointerException here, which the catch below turns into the same
                        // notUploaded call.
                        if (obj.toString().contains("403")) {
                            BgLoginAuditTask.this.notUploaded(BgLoginAuditTask.this.errCode, BgLoginAuditTask.this.errMsg);
                        } else {
                            Logger.d(BgLoginAuditTask.TAG, "finish with metadata for " + k + " data id uploads");
                            BgLoginAuditTask.this.notUploaded(BgLoginAuditTask.this.errCode, BgLoginAuditTask.this.errMsg);
                        }
                    }
                } catch (Exception e) {
                    Logger.e(BgLoginAuditTask.TAG, e);
                    BgLoginAuditTask.this.notUploaded(BgLoginAuditTask.this.errCode, BgLoginAuditTask.this.errMsg);
                }
            }
        };
        // THREAD_POOL_EXECUTOR is the static executor this class inherits from AsyncTask.
        mainWS.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

}

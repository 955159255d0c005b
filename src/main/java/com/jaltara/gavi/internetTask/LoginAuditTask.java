/*
 * Uploads start-day records to the server, then triggers a follow-up metadata upload.
 * doInBackground sends one multipart request per record, with up to two images, an optional video
 * and base64-encoded form fields, and stops at the first failed record. When offline it marks the
 * first record INPROGRESS instead. When every record succeeds, onPostExecute passes the first
 * record's id to METADATA_WEBSERVICE, and that service's result leads to afterExecution or
 * notUploaded. Every failure path ends in notUploaded with errCode and errMsg.
 */
package com.jaltara.gavi.internetTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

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

public abstract class LoginAuditTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = LoginAuditTask.class.getSimpleName();
    private Context context;
    private ArrayList<StartDayEntity> startDayEntityList;
    /**
     * Defaults reach notUploaded unless a server reply carries a non-zero code. For example, an
     * offline run reports "" and "Error sending Data".
     */
    private String errCode = "", errMsg = "Error sending Data";
    /**
     * Set per record in doInBackground, and set to true again by the metadata callback on success.
     */
    boolean retVal = false;
    /**
     * Stays "" if the list is empty. The loop then never runs, retVal stays false, and
     * onPostExecute takes the notUploaded path without parsing it.
     */
    private String startId = "";
    private String response;

    public LoginAuditTask(Context context, ArrayList<StartDayEntity> startDayEntityList) {
        this.context = context;
        this.startDayEntityList = startDayEntityList;

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... args) {
        Logger.d(TAG, "Data=" + startDayEntityList);
        try {
            if (ContextCommons.isOnline(context)) {

                for (StartDayEntity rowValue : startDayEntityList) {
                    // Always taken from the first record, not the current one, so the id passed to
                    // the metadata upload is the first record's id.
                    startId = String.valueOf(startDayEntityList.get(0).startId);
                    File imageFile = new File(rowValue.imagePath);
                    File imageFile1 = new File(rowValue.imagePath2);

                    String requestURL = Constants.SITE_IMAGE_UPLOAD_URL;

                    String charset = "UTF-8";
                    MultipartUtility multipart = new MultipartUtility(context, requestURL, charset);
                    // A missing image file is replaced by a base64 "File Not Found" text field
                    // under the same part name, so the request still goes out.
                    if (imageFile.exists())
                        multipart.addFilePart("image1", imageFile);
                    else {
                        multipart.addFormField("image1", Commons.getBase64Encoded("File Not Found"));
                    }
                    if (imageFile1.exists())
                        multipart.addFilePart("image2", imageFile1);
                    else {
                        multipart.addFormField("image2", Commons.getBase64Encoded("File Not Found"));
                    }
                    // The accuracy field is used here as a video file path, and the video part is
                    // sent only when that field is non-null.
                    if (rowValue.accuracy != null) {
                        File vedioFile = new File(rowValue.accuracy);
                        if (vedioFile.exists())
                            multipart.addFilePart("video", vedioFile);
                        else {
                            multipart.addFormField("video", Commons.getBase64Encoded("File Not Found"));
                        }
                    }

                    // Each value is turned into text with "" + before encoding, so a null field is
                    // sent as the base64 of "null".
                    multipart.addFormField("entity_id", Commons.getBase64Encoded("" + rowValue.startId));
                    multipart.addFormField("device_id", Commons.getBase64Encoded("" + rowValue.deviceId));
                    multipart.addFormField("date", Commons.getBase64Encoded("" + rowValue.startDate));
                    multipart.addFormField("remarks", Commons.getBase64Encoded("" + rowValue.remarks));
                    multipart.addFormField("latitude", Commons.getBase64Encoded("" + rowValue.latitude));
                    multipart.addFormField("longitude", Commons.getBase64Encoded("" + rowValue.longitude));
                    multipart.addFormField("video", Commons.getBase64Encoded("" + rowValue.accuracy));
                    multipart.addFormField("tag", Commons.getBase64Encoded("" + rowValue.day));
                    multipart.addFormField("dateid", Commons.getBase64Encoded("" + rowValue.dateId));
                    multipart.addFormField("refid", Commons.getBase64Encoded("" + rowValue.referenceId));
                    multipart.addFormField("type", Commons.getBase64Encoded("" + rowValue.type));
                    multipart.addFormField("day_flag", Commons.getBase64Encoded("" + rowValue.day));
                    multipart.addFormField("distance", Commons.getBase64Encoded("" + rowValue.distance));
                    multipart.addFormField("reject_reason", Commons.getBase64Encoded("" + rowValue.reject_reason));
                    multipart.addFormField("reject_remark", Commons.getBase64Encoded("" + rowValue.reject_remark));
                    multipart.addFormField("site_issue", Commons.getBase64Encoded("" + rowValue.site_issue));
                    multipart.addFormField("created", Commons.getBase64Encoded("" + rowValue.created));

                    // finish sends the request and returns the server's reply as text, which the
                    // checks below inspect.
                    response = multipart.finish();
                    Logger.d(TAG, "response=" + response);

                    // Each pass sets retVal, and the first row that fails ends the loop, so
                    // success reaches onPostExecute only when every row was uploaded.
                    if (response.contains("Error from server")) {
                        retVal = false;
                    } else {
                        JSONObject resultObj = new JSONObject(response);
                        // getString throws when "status" is missing, which is caught below and
                        // makes the task fail.
                        String status = resultObj.getString("status");
                        if ("success".equals(status)) {
                            retVal = true;
                        } else {
                            int statusCode = resultObj.optInt("code", 0);
                            if (statusCode != 0) {
                                // A missing or zero "code" keeps the default message and an empty
                                // errCode.
                                errMsg = Commons.getWSErrors(statusCode);
                                errCode = "" + statusCode;
                            }
                            retVal = false;
                        }
                    }
                    if (!retVal) break;
                }
            } else {
                Logger.d(TAG, "no internet");
                // Offline, nothing is sent and only the first record is marked INPROGRESS. The
                // task then reports failure with the default error values.
                ContentValues cv = new ContentValues();
                cv.put(STARTDAY_TBL.STATUS, "INPROGRESS");
                UpdateQueries.updateDataTBL(context, cv, String.valueOf(startDayEntityList.get(0).startId));
                retVal = false;
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
            retVal = false;
        } catch (JSONException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean value) {
        Logger.d(TAG, "onpostResult=" + response);
        if (value) {
            // Safe to parse only because a true result means the loop ran and set startId.
            int pointer = Integer.parseInt(startId);
            Upload_metadata(pointer, LoginAuditTask.this);
        } else {
            Logger.d(TAG, "errCode=" + errCode + " errMsg=" + errMsg);
            notUploaded(errCode, errMsg);
        }
    }

    public void Upload_metadata(int pointer, LoginAuditTask obj) {
        Logger.d(TAG, "Upload_metadata");
        Logger.d(TAG, "metadata uploads, pointer : " + pointer);

        // Started on the thread-pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor. This task's outcome is decided only inside the callback below.
        new METADATA_WEBSERVICE(context, String.valueOf(pointer), "") {
            @Override
            public void beforeExecution() {
            }

            @Override
            protected void afterExecution(boolean status, String msg, JSONObject responseJson) {
                try {
                    Logger.d("after_exe of Metadata ws", "status:" + status);
                    if (status) {
                        // obj is the task passed in by onPostExecute, which is this same task, so
                        // its afterExecution hook receives the success.
                        LoginAuditTask.this.retVal = true;
                        Logger.d(LoginAuditTask.TAG, "finish with metadata for " + pointer + " data id uploads");
                        obj.afterExecution(status);
                    } else {
                        // A reply whose text contains "403" gets a session-expired toast. Both
                        // failure branches report this task's errCode and errMsg, which are still
                        // the defaults because every record uploaded successfully.
                        if (responseJson.toString().contains("403")) {
                            Toast.makeText(LoginAuditTask.this.context, "Session Expired", Toast.LENGTH_SHORT).show();
                            LoginAuditTask.this.notUploaded(LoginAuditTask.this.errCode, LoginAuditTask.this.errMsg);
                        } else {
                            Toast.makeText(LoginAuditTask.this.context, "Failed to Upload data. Your data is saved in Pending Uploads.", Toast.LENGTH_SHORT).show();
                            Logger.d(LoginAuditTask.TAG, "finish with metadata for " + pointer + " data id uploads");
                            LoginAuditTask.this.notUploaded(LoginAuditTask.this.errCode, LoginAuditTask.this.errMsg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown in this callback is logged and reported as not
                    // uploaded, so the caller always gets one of the two hooks.
                    Logger.e(LoginAuditTask.TAG, e);
                    LoginAuditTask.this.notUploaded(LoginAuditTask.this.errCode, LoginAuditTask.this.errMsg);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }


    /**
     * Called with the last error code and message on any upload, offline or metadata failure.
     */
    protected abstract void notUploaded(String errCode, String errMsg);

    /**
     * Called only after both the record uploads and the metadata upload succeed.
     */
    protected abstract void afterExecution(Boolean bu);
}

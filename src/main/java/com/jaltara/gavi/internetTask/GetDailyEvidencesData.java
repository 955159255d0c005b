/*
 * Fetches the daily evidence counts for the selected city and campaign on a background thread and
 * saves them as settings. doInBackground posts the metadata, device id, Base64-encoded city and
 * campaign, and app version code. On a "success" status it passes the reply through the json field
 * to addToDb, which stores four counts. onPostExecute then records today's date as the settings
 * sync mark, runs ContextCommons.processSyncTaskForNotificationCode, and hands the result and
 * errMsg to the subclass's afterExecution.
 */
package com.jaltara.gavi.internetTask;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jaltara.gavi.Constants;
import com.jaltara.gavi.Commons;
import com.jaltara.gavi.ContextCommons;
import com.jaltara.gavi.Settings;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This class will sync the evidences data
 * Fetches the daily evidence counts and stores them as settings for display.
 */
public abstract class GetDailyEvidencesData extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetDailyEvidencesData.class.getSimpleName();
    JSONObject json;
    /**
     * Kept when a 200 reply has a non-success status and no nonzero status_code.
     */
    String errMsg = "Error fetching DailyEvidencesData";
    private String metadata;
    private Context context;

    /**
     * metadata is sent as given, while city and campaign are read from settings and Base64-encoded
     * when the task runs.
     */
    public GetDailyEvidencesData(Context context, String metadata) {
        Logger.d(TAG, "inside GetDailyEvidencesData");
        this.context = context;
        this.metadata = metadata;
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "inside onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Logger.d(TAG, "inside doInBackground");
        boolean result = false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(Constants.GET_DAILY_EVIDENCES_DATA);
            Logger.d(TAG, "url=" + url.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // Requests are authenticated with the stored CSRF token and session cookie. Session
            // failures are reported as errMsg "403".
            connection.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(context, Settings.TOKEN));
            connection.setRequestProperty("Cookie", SelectQueries.getSetting(context, Settings.SESS_NAME_ID));
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("metadata", metadata);
            jsonParam.put("device_id", SelectQueries.getSetting(context, Settings.DEVICE_ID));
            jsonParam.put("city", Commons.getBase64Encoded(SelectQueries.getSetting(context, Settings.CITY_SELECTED)));
            jsonParam.put("campaign", Commons.getBase64Encoded(SelectQueries.getSetting(context, Settings.CAMPAIGN_SELECTED)));

            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            String version_code = "N/A";
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);

                // getLongVersionCode requires API 28 (P), so older devices use versionCode. A
                // failed package lookup leaves "N/A".
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                    version_code = String.valueOf(info.getLongVersionCode());
                }else{
                    version_code = String.valueOf(info.versionCode);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonParam.put("app_version_code", version_code);

            // writeBytes writes only the low byte of each char, so the JSON body must be ASCII.
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes(jsonParam.toString());
            os.flush();
            os.close();
            int statusCode = connection.getResponseCode();
            StringBuffer response = new StringBuffer();
            Logger.d(TAG, "statuscode=" + statusCode);
            // The reason phrase is read only for 403 logging and for the default branch's message.
            String resMsg = null;
            switch (statusCode) {
                case 200:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                    br.close();
                    Logger.d(TAG, "response =" + response);
                    json = new JSONObject(response.toString());
                    Logger.d(TAG, "json =" + json);
                    // Only a "success" status reaches addToDb, and any other status leaves the
                    // result false.
                    if ("success".equals(json.optString("status"))) {
                        result = addToDb();
                    } else {
                        int error_code = json.optInt("status_code",0);
                        if(error_code!=0){
                            // The session-expired text is mapped to "403" to match the HTTP 403
                            // branch.
                            if(json.optString("msg","").equals("Session Expired. Please login again.")){
                                errMsg = "403";
                            }else{
                                errMsg = json.optString("msg","Error fetching Town");
                            }
                        }
                        Logger.d(TAG, "error =" + errMsg);
                    }
                    break;
                case 403:
                    resMsg = connection.getResponseMessage();
                    Logger.d(TAG, "resMsg=" + resMsg);
                    errMsg = "403";
                    result = false;
                    break;
                // The HTTP reason phrase becomes errMsg. When it is empty, Commons.getWSErrors
                // supplies a message for the code.
                default:
                    resMsg = connection.getResponseMessage();
                    Logger.d(TAG, "resMsg=" + resMsg);
                    if ("".equals(resMsg)) {
                        errMsg = Commons.getWSErrors(statusCode);
                    } else {
                        errMsg = resMsg;
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = "Error Syncing Settings";
            e.printStackTrace();
        } finally {
            // The connection is released on every path, success or exception.
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "inside onPostExecute=" + result);
        try {
            // The date is written as month abbreviation, day and year joined by underscores. The
            // US locale keeps month names in English whatever the device language.
            String lastSyncDateMaster = new SimpleDateFormat("MMM_dd_yyyy", Locale.US).format(new Date());
            Logger.d(TAG, "updating SETTINGS_TASK_LAST_SYNC : " + lastSyncDateMaster);
            // The sync mark is saved whether or not the fetch succeeded.
            InsertQueries.setSetting(context, Settings.SETTINGS_TASK_LAST_SYNC, lastSyncDateMaster);
        } catch (Exception e) {
            Logger.d(TAG, "error in saving SETTINGS_TASK_LAST_SYNC");
        }
        // Runs on every completion before the subclass callback.
        ContextCommons.processSyncTaskForNotificationCode(context);
        afterExecution(result, errMsg);
    }

    /**
     * adds JSON data to database.
     */
    private boolean addToDb() {
        // Reads "data" as text and parses it as an object. Each count defaults to "0" when its key
        // is absent. Any exception returns false, but settings written before the failure stay
        // saved.
        Logger.d(TAG, "inside addToDb");
        boolean result = false;

        try {
            Logger.d(TAG, "Received Json = " + json);
            String data = json.getString("data");
            JSONObject jsonObject = new JSONObject(data);
            String to_be_collected = jsonObject.optString("to_be_collected", "0");
            String collected = jsonObject.optString("collected", "0");
            String missing = jsonObject.optString("missing", "0");
            String reupload = jsonObject.optString("reupload", "0");
            // The counts are saved as strings exactly as received, with no numeric check.
            InsertQueries.setSetting(context, Settings.EVIDENCES_TO_BE_COLLECTED, to_be_collected);
            InsertQueries.setSetting(context, Settings.EVIDENCES_COLLECTED, collected);
            InsertQueries.setSetting(context, Settings.MISSING_PHOTOS, missing);
            InsertQueries.setSetting(context, Settings.REUPLOAD_OF_PHOTOS, reupload);

            result = true;
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Subclasses implement this to receive the outcome after the sync mark and notification
     * processing.
     */
    protected abstract void afterExecution(boolean result, String errMsg);
}

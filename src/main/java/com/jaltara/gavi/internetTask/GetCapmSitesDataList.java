/*
 * Fetches campaign site records and evidence records from the server on a background thread,
 * merges them into the local database, then reports the outcome on the main thread. doInBackground
 * posts a JSON body with the Base64-encoded location, entity type and stored maximum version id.
 * It hands a successful reply to addToDb through the shared json field. addToDb inserts or updates
 * each campaign site by id and each evidence record by entity_id, and raises the stored maximum
 * version id as newer evidence arrives. errMsg is written during the background work and passed
 * with the result to the subclass's afterExecution from onPostExecute.
 */
package com.jaltara.gavi.internetTask;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltara.gavi.Constants;
import com.jaltara.gavi.Commons;
import com.jaltara.gavi.Settings;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.queries.UpdateQueries;
import com.jaltara.gavi.tables.STARTDAY_TBL;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetCapmSitesDataList extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = GetCapmSitesDataList.class.getSimpleName();
    /**
     * afterExecution receives this default when a 200 reply has a non-success status and no
     * nonzero status_code, since nothing else overwrites it on that path.
     */
    String errMsg = "Error fetching CampaignSiteData";
    JSONObject json;
    /**
     * Set by addToDb from the reply's error_code. A value of 1 moves the reply's msg into errMsg
     * and skips recording the sync time.
     */
    int error_code =0;
    long server_time;
    private String location, metadata, entity_type;
    private Context context;

    /**
     * Only stores the arguments. The context is used for settings and database access from the
     * background thread, and location and entity_type are sent Base64-encoded once the task runs.
     */
    public GetCapmSitesDataList(Context context, String metadata,String location,String entity_type) {
        Logger.d(TAG, "inside GetCapmSitesDataList");
        this.context = context;
        this.metadata = metadata;
        this.location = location;
        this.entity_type = entity_type;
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
            URL url = new URL(Constants.GET_CAMP_SITES_DATA_LIST);
            Logger.d(TAG, "url=" + url.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // Authentication uses the CSRF token and session cookie held in settings. A server
            // 403, or a "Session Expired" message in the body, is reported to the caller as errMsg
            // "403".
            connection.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(context, Settings.TOKEN));
            connection.setRequestProperty("Cookie", SelectQueries.getSetting(context, Settings.SESS_NAME_ID));
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("location",  Commons.getBase64Encoded(location));
            jsonParam.put("entity_type", Commons.getBase64Encoded(entity_type));
            // An empty stored MAX_VERSION_ID is sent as 0, otherwise its integer value. For
            // example, a stored "57" sends the Base64 form of "57", so the server can limit
            // evidence to newer versions.
            jsonParam.put("version_id", Commons.getBase64Encoded(""+ (SelectQueries.getSetting(context, Settings.MAX_VERSION_ID).equalsIgnoreCase("") ? 0 : Integer.parseInt(SelectQueries.getSetting(context, Settings.MAX_VERSION_ID)))));
            jsonParam.put("app_time",String.valueOf(System.currentTimeMillis() / 1000L));
            // current time in seconds
            Log.d(TAG, "app_time = "+ (System.currentTimeMillis() / 1000L));

            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            String version_code = "N/A";
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
                // getLongVersionCode is only available from API 28 (P), so older devices read the
                // int versionCode field. If the package lookup fails, "N/A" is sent.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                    version_code = String.valueOf(info.getLongVersionCode());
                }else{
                    version_code = String.valueOf(info.versionCode);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonParam.put("app_version_code", version_code);

            // writeBytes keeps only the low byte of each char, so the body must be ASCII. The
            // Base64 values and numeric strings here are ASCII.
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes(jsonParam.toString());
            os.flush();
            os.close();
            // getResponseCode completes the request and blocks until the server answers, so this
            // must follow closing the output stream.
            int statusCode = connection.getResponseCode();
            StringBuffer response = new StringBuffer();
            Logger.d(TAG, "statuscode=" + statusCode);
            switch (statusCode) {
                case 200:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                    br.close();
                    json = new JSONObject(response.toString());
                    Logger.d(TAG, "json =" + json);
                    // Only a "success" status lets addToDb decide the result. On any other status
                    // the result stays false.
                    if ("success".equals(json.optString("status"))) {
                        Logger.d(TAG, "success");
                        result = addToDb();
                    } else {
                        int error_code = json.optInt("status_code",0);
                        if(error_code!=0){
                            // The session-expired text is mapped to "403" so callers can treat it
                            // the same as an HTTP 403.
                            if(json.optString("msg","").equals("Session Expired. Please login again.")){
                                errMsg = "403";
                            }else{
                                errMsg = json.optString("msg","Error fetching Data");
                            }
                        }
                        Logger.d(TAG, "error =" + errMsg);
                    }
                    break;
                case 403:
                    errMsg = "403";
                    result = false;
                    break;
                // For any other status, the HTTP reason phrase becomes errMsg. When that phrase is
                // empty, Commons.getWSErrors supplies a message for the code.
                default:
                    String resMsg = connection.getResponseMessage();
                    Logger.d(TAG, "resMsg=" + resMsg);
                    if ("".equals(resMsg)) {
                        errMsg = Commons.getWSErrors(statusCode);
                    } else {
                        errMsg = resMsg;
                    }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            errMsg = "Error fetching Data";
            e.printStackTrace();
        } finally {
            // Runs on every path, including after exceptions, so the connection is always
            // released.
            if (connection != null) connection.disconnect();
        }
        return result;
    }

    /**
     * adds JSON data to database.
     * @return returns a boolean value
     */
    private boolean addToDb() {
        // Works in two independent passes, campaign sites then evidence. It returns true only when
        // both passes finish without a JSON error.
        Logger.d(TAG, "inside addToDb");
        boolean result=false;
        JSONArray array=null;
        try {
            String getCampSiteData = json.getString("campsitedata");
            array = new JSONArray(getCampSiteData);
            if(array.length()==0){
                result=true; // no need to add records
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject eachObj = array.getJSONObject(i);

                int campaignSiteId = eachObj.getInt("id");
                // Campaign sites are keyed by their "id". A missing row is inserted from the whole
                // object, and an existing row is updated in place.
                if(!SelectQueries.checkIfCampSiteDataPresent(context,campaignSiteId)){
                    InsertQueries.insertCampSiteDataList(context, eachObj);
                }else{
                    UpdateQueries.updateCampSiteDataList(context,eachObj,campaignSiteId);
                }
            }
            // An error_code of 1 still leaves the result true but keeps the server's msg.
            // Otherwise server_time (default "0") is saved as CAMPSITE_TASK_LAST_SYNC.
            error_code = json.optInt("error_code",0);
            if(error_code==1){
                Logger.d(TAG, "error_code = "+error_code);
                errMsg = json.optString("msg","");
            }else{
                InsertQueries.setSetting(context, Settings.CAMPSITE_TASK_LAST_SYNC, json.optString("server_time","0"));
            }
            result=true;
        } catch (JSONException e) {
            // If "campsitedata" is missing, result stays false here, and the returned value stays
            // false whatever the evidence section below gives.
            Logger.e(TAG, e);
            e.printStackTrace();
        }
        // Keeps the first pass's outcome, because the evidence pass below reuses result.
        boolean campSitesStored = result;


        ////////////// EVIDENCE DATA //////////////

        try {
            String getCampSiteData = json.getString("evidencedata");
            array = new JSONArray(getCampSiteData);
            // An empty evidence array counts as success. For a non-empty one, result becomes true
            // after each element is handled.
            if(array.length()==0){
                result=true; // no need to add records
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject eachObj = array.getJSONObject(i);

                String versionId = eachObj.optString("version_id", "");
                // The stored maximum is reread for every element, so updates from earlier elements
                // apply. For example, with a stored 40, element "42" is newer and raises it to 42,
                // and a later element "41" then compares against 42 and leaves it.
                String maxVersionId = SelectQueries.getSetting(context, Settings.MAX_VERSION_ID);
                int versionIdInt = maxVersionId.equalsIgnoreCase("") ? 0 : Integer.parseInt(maxVersionId);
                boolean newerVersion = Integer.parseInt(versionId) > versionIdInt;

                int referenceId = eachObj.getInt("entity_id");
                // Evidence is keyed by entity_id. An unknown id is inserted from the whole object,
                // while a known id is updated only when checkIfIDStatusIsInprogress reports false
                // for it.
                if (!SelectQueries.checkIfEvidenceDataPresent(context, referenceId)) {
                    InsertQueries.insertStartDayTBL(context, eachObj);
                } else {
                    if (!SelectQueries.checkIfIDStatusIsInprogress(context, referenceId)) {
                        String ID = String.valueOf(referenceId);
                        // Every listed column is overwritten, and any key missing from the server
                        // object becomes an empty string. REFERENCE_ID is taken from the
                        // "referenceId" key, not from entity_id.
                        ContentValues cv = new ContentValues();
                        cv.put(STARTDAY_TBL.IMAGE_PATH, eachObj.optString("imagePath",""));
                        cv.put(STARTDAY_TBL.IMAGE_PATH_TWO, eachObj.optString("imagePath2",""));
                        cv.put(STARTDAY_TBL.START_DATE, eachObj.optString("startDate",""));
                        cv.put(STARTDAY_TBL.REMARKS, eachObj.optString("remarks",""));
                        cv.put(STARTDAY_TBL.LATITUDE, eachObj.optString("latitude",""));
                        cv.put(STARTDAY_TBL.LONGITUDE, eachObj.optString("longitude",""));
                        cv.put(STARTDAY_TBL.ACCURACY, eachObj.optString("accuracy",""));
                        cv.put(STARTDAY_TBL.STATUS, eachObj.optString("status",""));
                        cv.put(STARTDAY_TBL.STARTDAY, eachObj.optString("day_flag",""));
                        cv.put(STARTDAY_TBL.DEVICE_ID, eachObj.optString("deviceId",""));
                        cv.put(STARTDAY_TBL.DATE_ID, eachObj.optString("dateid",""));
                        cv.put(STARTDAY_TBL.REFERENCE_ID,eachObj.optString("referenceId",""));
                        cv.put(STARTDAY_TBL.CREATED, eachObj.optString("created",""));
                        cv.put(STARTDAY_TBL.TYPE, eachObj.optString("type",""));
                        cv.put(STARTDAY_TBL.VERSION_ID, eachObj.optString("version_id", ""));

                        cv.put(STARTDAY_TBL.DISTANCE, eachObj.optString("distance", ""));
                        cv.put(STARTDAY_TBL.REJECT_REASON, eachObj.optString("reject_reason", ""));
                        cv.put(STARTDAY_TBL.REJECT_REMARK, eachObj.optString("reject_remark", ""));

                        cv.put(STARTDAY_TBL.FIELD1, eachObj.optString("field1", ""));
                        cv.put(STARTDAY_TBL.FIELD2, eachObj.optString("field2", ""));
                        cv.put(STARTDAY_TBL.FIELD3, eachObj.optString("field3", ""));
                        cv.put(STARTDAY_TBL.FIELD4, eachObj.optString("field4", ""));
                        cv.put(STARTDAY_TBL.FIELD5, eachObj.optString("field5", ""));
                        cv.put(STARTDAY_TBL.SITE_ISSUE, eachObj.optString("site_issue", ""));
                        cv.put(STARTDAY_TBL.COLOR_FLAG, eachObj.optString("color_flag", ""));
                        // The row is matched on the entity_id value as a string.
                        UpdateQueries.updateStartDayTBL(context, cv, ID);
                    }
                }
                // The newer version is kept only once the element is stored.
                if (newerVersion) {
                    InsertQueries.setSetting(context, Settings.MAX_VERSION_ID, versionId);
                }
                result=true;
            }
        } catch (JSONException e) {
            // A JSON error on any element makes the result false; elements before it stay stored.
            Logger.e(TAG, e);
            e.printStackTrace();
            result=false;
        }


        // Both passes must succeed, so a failed campaign-site pass is not masked by a successful
        // evidence pass.
        return result && campSitesStored;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "inside onPostExecute=" + result);
        afterExecution(result, errMsg);
    }

    /**
     * Subclasses implement this to react to the outcome. errMsg is meaningful mainly when result
     * is false.
     */
    protected abstract void afterExecution(boolean result, String errMsg);
}

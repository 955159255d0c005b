/*
 * Runs a background POST that sends the device id, the highest stored server id and the rows that
 * getNotificationNotSynced returns, then stores the notifications the server sends back.
 * doInBackground builds the request from settings and local queries. On an HTTP 200 response it
 * calls updateNotificationSyncStatus and then saveToDb, which fills notiArray. notiArray and
 * errorMsg are written on the background thread and read later in onPostExecute. onPostExecute
 * either hands them to the subclass hook afterExecution or shows errorMsg as a toast.
 */
package com.synenix.droidnotifications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.queries.InsertQueries;
import com.synenix.droidnotifications.queries.SelectQueries;
import com.synenix.droidnotifications.queries.UpdateQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FetchNotificationTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private String device_id ="";
    /**
     * Only the offline branch replaces this default, so an exception or a non-200 response shows
     * this text.
     */
    private String errorMsg = "Error fetching Notification";
    /**
     * The array parsed by this fetch, which its onPostExecute passes on.
     */
    private JSONArray notiArray;
    private static String json = "";
    private static final String TAG = "FetchNotificationTask";

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d(TAG, "FetchNotificationTask: doInBackground");
        boolean isSuccess = false;
        StringBuffer response = new StringBuffer();

        HttpURLConnection urlConnection = null;
        try {
            // When offline no connection is opened, urlConnection stays null and the method
            // returns false.
            if (ContextCommons.isOnline(context) == false) {
                errorMsg = "Internet connection unavailable. Please enable WiFi or mobile data.";
            } else {

                // Plain concatenation, so the BASE_URL setting must end with a slash; a base
                // ending in "/api/" gives ".../api/device/notification_fetch".
                String url = SelectQueries.getSetting(context, Settings.BASE_URL) + "device/notification_fetch";
                URL object = new URL(url);
                urlConnection = (HttpURLConnection) object.openConnection();


                urlConnection.setDoInput(true);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");

                JSONObject requestJson = new JSONObject();

                requestJson.put("device_id", device_id);


                String max_server_id = SelectQueries.getMaxServerId(context);
                // An empty result from getMaxServerId is sent as "0" instead of an empty string.
                if ("".equals(max_server_id))
                    requestJson.put("max_server_id", "0");
                else
                    requestJson.put("max_server_id", max_server_id);

                // getSyncArray runs its local query here on the background thread, and its entries
                // travel in the same request as the fetch.
                requestJson.put("sync_data", getSyncArray());

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes keeps only the low eight bits of each char, so the body matches the
                // JSON text only while that text is plain ASCII.
                wr.writeBytes(requestJson.toString());

                wr.flush();
                wr.close();

                // Any status other than 200 falls through with isSuccess false and the default
                // errorMsg.
                int HttpResult = urlConnection.getResponseCode();


                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                    String responseLine = null;

                    // readLine drops the line breaks; joining the lines still yields the same JSON
                    // value.
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                    br.close();

                    // If the body is not a JSON object this throws, so neither the sync status
                    // update nor saveToDb runs.
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // Runs before saveToDb, so the rows saveToDb inserts as NOT_IN_SYNC are
                    // written after this update. isSuccess is still set when saveToDb hits a JSON
                    // error, because saveToDb catches that itself; notiArray may then be null.
                    UpdateQueries.updateNotificationSyncStatus(context);
                    saveToDb(jsonObject);
                    isSuccess = true;
                }
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, ends here with isSuccess
            // still false.
            e.printStackTrace();
        } finally {
            // Also reached when an exception is thrown above; disconnecting closes the reader's
            // stream too.
            if (urlConnection != null) urlConnection.disconnect();
        }

        return isSuccess;
    }


    @Override
    protected void onPostExecute(final Boolean success) {


        // Runs on the UI thread after doInBackground; afterExecution is reached only on success,
        // and a failure is shown as a toast instead.
        if (success) {
            afterExecution(success, errorMsg, notiArray);
        } else {
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Subclass hook, always called with success true and the array parsed by saveToDb.
     */
    protected abstract void afterExecution(boolean success, String error, JSONArray notiArray);

    public FetchNotificationTask(Context context, String device_id) {
        this.context = context;
        this.device_id = device_id;
    }

    public void decodeParams(NotificationEntity notificationEntity) {
        String str = notificationEntity.noti_json;

    }

    /**
     * Reads the "notification" array into notiArray and inserts supported entries one by one. A
     * single NotificationEntity is reused: each pass overwrites the fields it sets before
     * inserting, and noti_id and clickable are never set here.
     */
    public void saveToDb(JSONObject jsonObject){
        NotificationEntity notificationEntity = null;
        try {
            notiArray = jsonObject.getJSONArray("notification");

            notificationEntity = new NotificationEntity();
            for (int i = 0; i < notiArray.length(); i++) {
                try {
                    JSONObject notificationObject = notiArray.getJSONObject(i);
                    notificationEntity.serverId = notificationObject.getInt("id");
                    notificationEntity.type = notificationObject.getString("type");
                    notificationEntity.read_flag = notificationObject.getString("read_flag");
                    notificationEntity.read_timestamp = notificationObject.getString("read_timestamp");
                    // Stored as whole seconds of the device clock, e.g. 1234567890 ms becomes
                    // "1234567".
                    notificationEntity.received_timestamp = (System.currentTimeMillis()/1000)+"";
                    notificationEntity.show_flag = notificationObject.getString("show_flag");
                    notificationEntity.noti_json = notificationObject.getString("notification_text");
                    notificationEntity.syncStatus = "NOT_IN_SYNC";
                    notificationEntity.drawerType = notificationObject.getString("drawer_type");


                    // Type "1" is stored unchanged, and types "2" and "3" get their dates merged
                    // first. Any other type is not stored, though it stays in notiArray.
                    if("1".equals(notificationEntity.type)) {
                        InsertQueries.insertNotification(context, notificationEntity);
                    } else if ("2".equals(notificationEntity.type) || "3".equals(notificationEntity.type)) {
                        // copy the start/end timestamps into the summary object
                        String start_timestamp = notificationObject.getString("start_timestamp");
                        String end_timestamp = notificationObject.getString("end_timestamp");
                        // notification_text must itself be a JSON object holding a "summary"
                        // object, or this entry throws and is skipped. Example: summary {"t":"x"}
                        // with start_timestamp "100" and end_timestamp "200" becomes
                        // {"t":"x","start_date":"100","expiry_date":"200"}.
                        JSONObject notiTxtObject = new JSONObject(notificationObject.getString("notification_text"));
                        JSONObject summary = notiTxtObject.getJSONObject("summary");
                        summary.put("start_date",start_timestamp);
                        summary.put("expiry_date",end_timestamp);
                        notiTxtObject.remove("summary");
                        notiTxtObject.put("summary",summary);
                        notificationEntity.noti_json = notiTxtObject.toString();
                        InsertQueries.insertNotification(context, notificationEntity);
                    }
                } catch (JSONException e) {
                    // An entry with a missing field is skipped; the rest are still stored.
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            // Reached when the response has no "notification" array; nothing is stored and
            // notiArray keeps its previous value.
            e.printStackTrace();
        }

    }

    /**
     * Builds one JSON object per not-synced local row. Fields added with +"" become strings, so a
     * null read_flag is sent as "null". org.json's put instead drops the show_flag or
     * read_timestamp key when that value is null.
     */
    private JSONArray getSyncArray() {
        Logger.d(TAG,"inside getSubOrderArray");
        ArrayList<NotificationEntity> notSyncedEntities = SelectQueries.getNotificationNotSynced(context);

        JSONArray syncJsonArray = new JSONArray();
        JSONObject syncJsonObj = null;
        for (NotificationEntity notificationEntity : notSyncedEntities) {

            syncJsonObj = new JSONObject();
            try {
                syncJsonObj.put("id",notificationEntity.noti_id+"");
                syncJsonObj.put("read_flag",notificationEntity.read_flag+"");
                syncJsonObj.put("server_id",notificationEntity.serverId+"");
                syncJsonObj.put("notification_type",notificationEntity.type+"");
                syncJsonObj.put("show_flag",notificationEntity.show_flag);
                syncJsonObj.put("read_timestamp",notificationEntity.read_timestamp);

                syncJsonArray.put(syncJsonObj);
            } catch (JSONException e) {
                // An entry whose put fails is left out of the array.
                e.printStackTrace();
            }
        }
        return syncJsonArray;

    }
}

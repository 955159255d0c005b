/*
 * Fetches the app's settings from the server and stores them locally, off the main thread.
 * doInBackground sends a JSON POST, authenticated with the stored token and session cookie,
 * carrying the caller's metadata and the device id. On HTTP 200 it reads each known key from the
 * reply, fills in a default for any key that is absent, and saves every value through
 * InsertQueries. Any other outcome only sets errMsg. onPostExecute then records the last-sync
 * date, runs notification-code processing and passes the result to the subclass through
 * afterExecution.
 */
package com.jaltara.gavi.internetTask;

import android.content.Context;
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

public abstract class GetSettingsTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetSettingsTask.class.getSimpleName();
    private Context context;
    private String metadata;
    /**
     * Default message passed to afterExecution. The non-200 and exception branches overwrite it,
     * and a successful fetch leaves it unchanged, so callers should check the status flag before
     * showing it.
     */
    String errMsg = "Error fetching Settings";
    JSONObject json;

    public GetSettingsTask(Context context, String metadata) {
        Logger.d(TAG, "inside GetSettingsTask");
        this.context = context;
        this.metadata = metadata;
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "inside onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Logger.d(TAG, "inside doInBackground");
        boolean succFlag = false;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(Constants.SETTINGS);
            Logger.d(TAG, "url=" + url.toString());
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream can send the JSON body. Every request
            // property is set above the stream call, because HttpURLConnection rejects header
            // changes once the connection is open.
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Token and session cookie come from values stored earlier in the settings table, so a
            // missing login sends whatever getSetting returns for them.
            urlConnection.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(this.context, Settings.TOKEN));
            urlConnection.setRequestProperty("Cookie", SelectQueries.getSetting(this.context, Settings.SESS_NAME_ID));
            JSONObject req = new JSONObject();
            // The body is a flat object, for example {"metadata":"<caller
            // text>","device_id":"<stored id>"}.
            req.put("metadata", metadata);
            req.put("device_id", SelectQueries.getSetting(this.context, Settings.DEVICE_ID));

            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            os.writeBytes(req.toString());
            os.flush();
            os.close();
            // Reading the status code sends the request and blocks until the server replies.
            int statuscode = urlConnection.getResponseCode();
            StringBuffer response = new StringBuffer();
            Logger.d(TAG, "statuscode=" + statuscode);
            if (statuscode == 200) {
                // Lines are joined without separators, which is harmless for JSON. The body is
                // read only on 200, so error bodies are never parsed.
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), "utf-8"))) {
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                }
                Logger.d(TAG, "response =" + response);
                JSONObject jsonResponse = new JSONObject(response.toString());
                Logger.d(TAG, "Received Json = " + jsonResponse);

                // Each default applies only when the key is absent. Non-string values are turned
                // into text, so a numeric img_width of 2560 is stored as "2560".
                String callNumber = jsonResponse.optString("helpdesk_number", "");
                String presentation = jsonResponse.optString("presentation", "No");
                String minAppCode = jsonResponse.optString("minimum_code", "0");
                String latestAppCode = jsonResponse.optString("latest_code", "0");
                String notificationCode = jsonResponse.optString("notification_code", "[]");
                String userType = jsonResponse.optString("user_type", "");
                String stateId = jsonResponse.optString("state_id", "");
                String cityName = jsonResponse.optString("state", "");
                String isOfflineAvailable = jsonResponse.optString("is_offline_avail", "1");
                String vendorName = jsonResponse.optString("vendor_name", "");
                String distanceNote = jsonResponse.optString("distance_note", "");
                String campaignList = jsonResponse.optString("campaign_list", "");
                String siteIssue = jsonResponse.optString("site_issue", "");
                String urlShowImages = jsonResponse.optString("url_show_images", "");
                String imgWidth = jsonResponse.optString("img_width", "2560");
                String imgHeight = jsonResponse.optString("img_height", "1920");

                // Default video settings, used when the server sends none
                JSONObject videoJson = new JSONObject();
                videoJson.put("video_quality", "4");
                videoJson.put("video_encoding_bitrate", "1000000");
                videoJson.put("video_encoder_type", "2");
                videoJson.put("audio_encoder_type", "3");
                videoJson.put("max_duration", "10000");
                // When the server sends video_settings, both stored values are that same string.
                // Only when it is absent do they differ: this first default has max_duration
                // 10000, and the next line overwrites that key so the second default has 120000.
                String videoSettings = jsonResponse.optString("video_settings", videoJson.toString());
                videoJson.put("max_duration", "120000");
                String videoSettings2 = jsonResponse.optString("video_settings", videoJson.toString());

                // Writes happen one at a time. If one throws, the settings already written stay
                // saved and succFlag remains false.
                InsertQueries.setSetting(this.context, Settings.SUPPORT_CALL, callNumber);
                InsertQueries.setSetting(this.context, Settings.PRESENTATION, presentation);
                InsertQueries.setSetting(this.context, Settings.MIN_APP_CODE, minAppCode);
                InsertQueries.setSetting(this.context, Settings.LATEST_APP_CODE, latestAppCode);
                InsertQueries.setSetting(this.context, Settings.MIN_APP_CODE, minAppCode);
                InsertQueries.setSetting(this.context, Settings.LATEST_APP_CODE, latestAppCode);
                InsertQueries.setSetting(this.context, Settings.NOTIFICATION_CODE, notificationCode);
                InsertQueries.setSetting(this.context, Settings.USER_TYPE, userType);
                InsertQueries.setSetting(this.context, Settings.STATE_ID, stateId);
                InsertQueries.setSetting(this.context, Settings.CITY, cityName);
                InsertQueries.setSetting(this.context, Settings.VIDEO_SETTINGS, videoSettings);
                InsertQueries.setSetting(this.context, Settings.VIDEO_SETTINGS_2, videoSettings2);
                InsertQueries.setSetting(this.context, Settings.IS_OFFLINE_AVAIL, isOfflineAvailable);
                InsertQueries.setSetting(this.context, Settings.VENDOR_NAME, vendorName);
                InsertQueries.setSetting(this.context, Settings.DISTANCE_NOTE, distanceNote);
                InsertQueries.setSetting(this.context, Settings.CAMPAIGN_LIST, campaignList);
                InsertQueries.setSetting(this.context, Settings.SITE_ISSUE, siteIssue);
                InsertQueries.setSetting(this.context, Settings.URL_SHOW_IMAGES, urlShowImages);
                InsertQueries.setSetting(this.context, Settings.IMG_WIDTH, imgWidth);
                InsertQueries.setSetting(this.context, Settings.IMG_HEIGHT, imgHeight);

                succFlag = true;
            } else if (statuscode == 403) {
                // The literal "403" is the message handed to afterExecution for this status. The
                // response body is not read.
                errMsg = "403";
            } else {
                // For any other status the HTTP reason phrase is used. If that phrase is empty,
                // Commons.getWSErrors maps the numeric code to a message.
                String resMSg = urlConnection.getResponseMessage();
                Logger.d(TAG, "resMsg=" + resMSg);
                if ("".equals(resMSg)) {
                    errMsg = Commons.getWSErrors(statuscode);
                } else {
                    errMsg = resMSg;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Malformed URL, network and JSON failures all end here with one generic message and a
            // false result.
            errMsg = "Error Syncing Settings";
            exception.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the connection is released even after an
            // exception.
            if (urlConnection != null) urlConnection.disconnect();
        }
        return succFlag;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        // Runs on the main thread after doInBackground, so errMsg already holds the value set
        // there.
        Logger.d(TAG, "inside onPostExecute=" + status);
        String dateTime;
        try {
            // The sync stamp is written whether or not the fetch succeeded. It uses a US-locale
            // month abbreviation, a two-digit day and a four-digit year joined by underscores, and
            // a failure to save it is only logged.
            SimpleDateFormat simpledateformat = new SimpleDateFormat("MMM_dd_yyyy", Locale.US);
            Date date = new Date();
            dateTime = simpledateformat.format(date);
            Logger.d(TAG, "updating SETTINGS_TASK_LAST_SYNC : " + dateTime);
            InsertQueries.setSetting(context, Settings.SETTINGS_TASK_LAST_SYNC, dateTime);
        } catch (Exception e){
            Logger.d(TAG, "error in saving SETTINGS_TASK_LAST_SYNC");
        }

        // Notification-code processing runs before the callback, so it sees any notification_code
        // value just stored.
        ContextCommons.processSyncTaskForNotificationCode(context);
        afterExecution(status, errMsg);
    }

    /**
     * Subclasses receive the success flag and errMsg here on the main thread.
     */
    protected abstract void afterExecution(boolean status, String msg);
}

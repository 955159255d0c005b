/*
 * Posts the device's push-messaging token, its device id and a caller-supplied metadata string as
 * JSON to the token endpoint. The request is authenticated with the stored CSRF token and session
 * cookie. doInBackground sends the request, reads the reply and turns any failure into errMsg. It
 * returns false on every path, and onPostExecute only logs that value.
 */
package com.jaltara.gavi.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.gavi.Constants;
import com.jaltara.gavi.Commons;
import com.jaltara.gavi.Settings;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.SelectQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SendFcmTokenTask extends AsyncTask<Void, Void, Boolean> {

    private final String TAG = SendFcmTokenTask.class.getSimpleName();

    private Context context;
    private String metadata;

    JSONObject json;
    String name;
    /**
     * Set to "403" for an expired session or a forbidden reply, and to the server's message or the
     * HTTP reason for other failures. It goes back to this default on any exception.
     */
    String errMsg = "Error sending token";

    public SendFcmTokenTask(Context context, String metadata) {
        Logger.d(TAG, "inside SendFcmTokenTask");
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
        HttpURLConnection connection = null;
        try {
            URL url = new URL(Constants.FCM_TOKEN_URL);
            Logger.d(TAG, "url=" + url.toString());
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "application/json");
            // Both header values come from stored settings read at send time, so they reflect the
            // current session.
            connection.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(context, Settings.TOKEN));
            connection.setRequestProperty("Cookie", SelectQueries.getSetting(context, Settings.SESS_NAME_ID));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fcm_token",SelectQueries.getSetting(context.getApplicationContext(),Settings.FCM_TOKEN));
            jsonObject.put("device_id",SelectQueries.getSetting(context.getApplicationContext(),Settings.DEVICE_ID));
            jsonObject.put("metadata",metadata);

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(jsonObject.toString());
            wr.flush();
            wr.close();

            String line;
            StringBuffer response = new StringBuffer();
            int status = connection.getResponseCode();
            Logger.d(TAG, "statusCode =" + status);

            // Only a 200 reply has its body read; any other code is handled from the status line
            // alone.
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "utf-8"));
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                reader.close();
                Logger.d(TAG, "response =" + response);

                json = new JSONObject(response.toString());

                // A reply whose status is not "success" changes errMsg only when it also carries a
                // nonzero status_code; without one, errMsg keeps its default.
                if (!"success".equals(json.optString("status"))) {

                    int status_code = json.optInt("status_code", 0);
                    if(status_code!=0){
                        String errorname = json.optString("msg", "");
                        // This exact server text is mapped to "403" so that it matches the HTTP
                        // 403 case below.
                        if (errorname.equals("Session Expired. Please login again.")) {
                            errMsg="403";
                        }else{
                            errMsg = json.optString("msg", "Error sending token");
                        }

                    }
                    Logger.d(TAG, "error =" + errMsg);
                }
            } else {
                if(status==HttpURLConnection.HTTP_FORBIDDEN){
                    errMsg="403";
                }else{
                    String resMsg=connection.getResponseMessage();
                    Logger.d(TAG, "resMsg=" + resMsg);
                    // An empty reason phrase falls back to the message Commons.getWSErrors gives
                    // for the numeric code.
                    if ("".equals(resMsg)){
                        errMsg = Commons.getWSErrors(status);
                    }else{
                        errMsg = resMsg;
                    }
                }

            }
        } catch (Exception e) {
            Logger.e(TAG, e);

            errMsg = "Error sending token";
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the connection is disconnected
            // whether or not the request succeeded.
            if (connection != null) connection.disconnect();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean reg_succ) {
        Logger.d(TAG, "inside onPostExecute=" + reg_succ);
    }
}

/*
 * Posts a JSON login request to Constants.LOGIN_URL in the background and reads the reply. Only a
 * 200 reply whose JSON status is "success" writes the settings and yields true. Any other status
 * code becomes a web-service error text, and a reply without success supplies its msg field. An
 * exception is logged and leaves the default message. onPostExecute then passes the result and
 * errMsg to the caller's afterExecution on the UI thread.
 */
package com.jaltara.gavi.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.gavi.Commons;
import com.jaltara.gavi.Constants;
import com.jaltara.gavi.Settings;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Logs the user in and, on success, stores the user, password, session token, session cookie and
 * device id, reporting the result through afterExecution.
 */
public abstract class LoginTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = LoginTask.class.getSimpleName();
    private final Context context;
    private final String userName;
    private final String password;
    /**
     * Default message, kept when an exception happens before the reply sets another one.
     */
    String errMsg = "Error logging in";

    public LoginTask(Context context, String userName, String password) {
        Logger.d(TAG, "inside LoginTask");
        this.context = context;
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Logger.d(TAG, "inside doInBackground");
        boolean succFlag = false;
        try {
            // Each run opens its own connection.
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(Constants.LOGIN_URL).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            JSONObject req = new JSONObject();
            req.put("username", userName);
            req.put("password", password);
            req.put("action", "login");
            // The body is written and its stream closed before getResponseCode, which sends the
            // request and waits for the reply.
            try (DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream())) {
                out.write(req.toString().getBytes("utf-8"));
            }
            int statuscode = urlConnection.getResponseCode();
            Logger.d(TAG, "statuscode=" + statuscode);
            if (statuscode == 200) {
                StringBuilder response = new StringBuilder();
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), "utf-8"))) {
                    String responseLine;
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // string before parsing.
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                }
                JSONObject json = new JSONObject(response.toString());
                // optString gives "" when status is missing, so such a reply counts as a failure.
                if ("success".equals(json.optString("status"))) {
                    InsertQueries.setSetting(context, Settings.USER_ID, userName);
                    InsertQueries.setSetting(context, Settings.PASSWORD, password);
                    // getString throws JSONException for a missing key, and the catch then returns
                    // false; any settings stored before that key stay stored.
                    InsertQueries.setSetting(context, Settings.TOKEN, json.getString("token"));
                    // Stored as one cookie-style pair: session_name SESS1 with sessid abc gives
                    // "SESS1=abc".
                    InsertQueries.setSetting(context, Settings.SESS_NAME_ID,
                            json.getString("session_name") + "=" + json.getString("sessid"));
                    InsertQueries.setSetting(context, Settings.DEVICE_ID, json.getString("device_id"));
                    succFlag = true;
                } else {
                    // The server's msg replaces the default only when the reply has one.
                    errMsg = json.optString("msg", errMsg);
                }
            } else {
                // Any status other than 200 is turned into text by the shared helper.
                errMsg = Commons.getWSErrors(statuscode);
            }
            urlConnection.disconnect();
        } catch (Exception exception) {
            Logger.e(TAG, exception);
        }
        return succFlag;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        Logger.d(TAG, "inside onPostExecute=" + status);
        // Runs on the UI thread, so afterExecution may touch views and start activities, as
        // LoginActivity does.
        afterExecution(status, errMsg);
    }

    protected abstract void afterExecution(boolean status, String msg);
}

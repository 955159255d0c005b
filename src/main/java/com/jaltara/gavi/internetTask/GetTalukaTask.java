/*
 * Downloads the village list for the current session and upserts it into the local database.
 * doInBackground POSTs the caller's metadata with the stored token and session cookie. On HTTP 200
 * it requires the reply's own "status" field to equal "success" before addToDb stores the "taluka"
 * array. Otherwise it derives a message from the reply, the HTTP status or the exception.
 * onPostExecute hands the flag and that message to the subclass's afterExecution.
 */
package com.jaltara.gavi.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.gavi.Constants;
import com.jaltara.gavi.Commons;
import com.jaltara.gavi.Settings;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.InsertQueries;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.queries.UpdateQueries;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetTalukaTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetTalukaTask.class.getSimpleName();
    private Context context;
    private String metadata;
    /**
     * Kept when the server reports failure without a non-zero status_code, and also after a
     * successful fetch.
     */
    String errMsg = "Error fetching Town";
    JSONObject json;

    public GetTalukaTask(Context context, String metadata) {
        Logger.d(TAG, "inside GetTalukaTask");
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
            URL url = new URL(Constants.GET_TALUKA_URL);
            Logger.d(TAG, "url=" + url.toString());
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("X-CSRF-Token", SelectQueries.getSetting(this.context, Settings.TOKEN));
            urlConnection.setRequestProperty("Cookie", SelectQueries.getSetting(this.context, Settings.SESS_NAME_ID));
            JSONObject req = new JSONObject();
            // Unlike the settings request, the body carries only metadata, with no device id.
            req.put("metadata", metadata);

            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            os.writeBytes(req.toString());
            os.flush();
            os.close();
            int statuscode = urlConnection.getResponseCode();
            StringBuffer response = new StringBuffer();
            Logger.d(TAG, "statuscode=" + statuscode);
            if (statuscode == 200) {
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), "utf-8"))) {
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }

                }
                Logger.d(TAG, "response =" + response);
                // Stored in the field so that addToDb can read the "taluka" array from it.
                json = new JSONObject(response.toString());
                Logger.d(TAG, "json =" + json);

                // An HTTP 200 is not enough for success: the body's status must be exactly
                // "success". Any other value, or none, goes to the error branch.
                if ("success".equals(json.optString("status"))) {
                    succFlag = addToDb();
                } else {
                    // A status_code that is absent or 0 leaves errMsg at its default, so the
                    // server's msg is ignored in that case.
                    int statusCode = json.optInt("status_code", 0);
                    if (statusCode != 0) {
                        String errorMsg = json.optString("msg", "");
                        // The session-expired text is mapped to "403", the same message the HTTP
                        // 403 branch produces, so the caller sees one code for both.
                        if (errorMsg.equals("Session Expired. Please login again.")) {
                            errMsg = "403";
                        } else {
                            errMsg = json.optString("msg", "Error fetching Town");
                        }
                    }
                    Logger.d(TAG, "error =" + errMsg);
                }
            } else if (statuscode == 403) {
                errMsg = "403";
            } else {
                String resMSg = urlConnection.getResponseMessage();
                Logger.d(TAG, "resMsg=" + resMSg);
                if ("".equals(resMSg)) {
                    errMsg = Commons.getWSErrors(statuscode);
                } else {
                    errMsg = resMSg;
                }
            }
        } catch (Exception exception) {
            Logger.e(TAG, exception);
            errMsg = "Error fetching Town";
            exception.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        return succFlag;
    }

    // Succeeds when the list is empty or every village was stored
    private boolean addToDb() {
        Logger.d(TAG, "inside addToDb");
        boolean result = false;
        try {
            // A reply without a "taluka" array throws JSONException here and returns false.
            JSONArray jsonArray = json.getJSONArray("taluka");
            if(jsonArray.length() == 0) {
                result = true;
            }
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonobject = jsonArray.getJSONObject(index);
                // Rows are upserted by village_id: a new id is inserted, and an existing id is
                // updated in place, so repeated syncs do not duplicate villages.
                if (!SelectQueries.checkIfVillagePresent(context, jsonobject.getInt("village_id"))) {
                    InsertQueries.insertVillage(context, jsonobject);
                } else {
                    UpdateQueries.updateVillage(context, jsonobject, jsonobject.getInt("village_id"));
                }
                // A JSON error partway through returns false; earlier rows stay saved.
                result = true;
            }
        } catch (JSONException exception) {
            Logger.e(TAG, exception);
            exception.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        Logger.d(TAG, "inside onPostExecute=" + status);
        // Runs on the main thread with the flag from doInBackground and the message set there.
        afterExecution(status, errMsg);
    }

    /**
     * Subclasses receive the outcome here on the main thread.
     */
    protected abstract void afterExecution(boolean status, String msg);
}

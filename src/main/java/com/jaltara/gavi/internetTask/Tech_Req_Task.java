/*
 * Uploads a diagnostics file to the log endpoint, together with the stored device id. The file is
 * either the given path or, when the path is null, a zip built by
 * ContextCommons.generateRoutineZip. The server's JSON "status" decides the result. onPostExecute
 * passes that result and errMsg to the subclass's afterExecution on the UI thread.
 */
package com.jaltara.gavi.internetTask;

import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.gavi.Constants;
import com.jaltara.gavi.ContextCommons;
import com.jaltara.gavi.Settings;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.utilities.MultipartUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Tech_Req_Task extends AsyncTask<Void, Void, Boolean> {

    private final String TAG = Tech_Req_Task.class.getSimpleName();

    private Context context;
    String filePath = "";

    JSONObject json;
    /**
     * Keeps this default unless the server replies with a JSON status other than "success"; it
     * then becomes the reply's "msg", or an empty string when that key is absent.
     */
    String errMsg = "Error sending log";

    public Tech_Req_Task(Context context, String filePath) {
        Logger.d(TAG, "inside SendLog");
        this.context = context;
        this.filePath = filePath;
    }

    protected abstract void afterExecution(boolean result, String err);
    private String response;


    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "inside onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        Logger.d(TAG, "inside doInBackground");
        boolean result = false;
        try {
            File file;
            // Only null selects the generated zip; an empty string becomes a File that does not
            // exist.
            if (filePath==null){
                 file= ContextCommons.generateRoutineZip(context);
            }else {
                file=new File(filePath);
            }


            MultipartUtility multipart = new MultipartUtility(context, Constants.SEND_LOG, "UTF-8");
            String deviceId = SelectQueries.getSetting(context, Settings.DEVICE_ID);
            // A missing file, or a null zip, still sends the request, with an "error" form field
            // in place of the file part.
            if (file!=null&&file.exists()) {
                Logger.d(TAG,"file name:"+filePath);
                multipart.addFilePart("image", file);
            }else{
                multipart.addFormField("error","file not exists");
            }
            multipart.addFormField("device_id", deviceId);

            response = multipart.finish();
            Logger.d(TAG, "response=" + response);


            // Replies containing this marker text are not parsed; they leave result false and
            // errMsg at its default.
            if (!response.contains("Error from server")) {
                JSONObject json = new JSONObject(response);
                if ("success".equals(json.getString("status"))) {
                    result = true;
                } else {
                    errMsg = json.optString("msg", "");
                }
            }


        } catch (IOException e) {
            // I/O and JSON errors leave result false and errMsg at whatever value it held before.
            Logger.e(TAG, e);
            e.printStackTrace();
        } catch (JSONException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Logger.d(TAG, "inside onPostExecute=" + result);
        afterExecution(result, errMsg);
    }
}

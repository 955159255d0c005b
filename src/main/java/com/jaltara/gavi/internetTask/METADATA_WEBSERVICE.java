/*
 * Uploads every metadata record linked to one data id to the metadata endpoint as a multipart
 * form, one record at a time on the background thread, then closes the parent data row when all of
 * them succeed. doInBackground reads the records and sends each with its image file and
 * Base64-encoded fields. It marks each record CLOSED or INPROGRESS from the server's "status"
 * answer. The first failure stops the loop. onPostExecute uses the combined result to close the
 * parent row, then hands the outcome and the last parsed response to the subclass through
 * afterExecution. Subclasses supply beforeExecution and afterExecution, which run on the UI thread
 * around the upload.
 */
package com.jaltara.gavi.internetTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.jaltara.gavi.Constants;
import com.jaltara.gavi.Commons;
import com.jaltara.gavi.entities.Metadata_Entity;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.queries.SelectQueries;
import com.jaltara.gavi.queries.UpdateQueries;
import com.jaltara.gavi.tables.METADATA_TBL;
import com.jaltara.gavi.tables.STARTDAY_TBL;
import com.jaltara.gavi.utilities.MultipartUtility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class METADATA_WEBSERVICE extends AsyncTask<String, String, Boolean> {

    private Context context;
    private String data_id;
    private String selection_id;
    /**
     * Holds the last parsed server response and is what afterExecution receives; it stays an empty
     * object when no request was sent, for example when the record list is empty or every record
     * was already closed locally.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Only the third constructor sets this; while it is false, records already CLOSED locally are
     * not resent.
     */
    private boolean calledFromBackGround =false;
    /**
     * Sent Base64-encoded as the "metadata" form field; only the second constructor sets it.
     */
    private String ldr;

    protected METADATA_WEBSERVICE(Context context, String data_id, String selection_id) {
        this.context = context;
        this.data_id = data_id;
        this.selection_id = selection_id;
    }
    protected METADATA_WEBSERVICE(Context context, String data_id, String selection_id,String ldr) {
        this.context = context;
        this.data_id = data_id;
        this.selection_id = selection_id;
        this.ldr = ldr;
    }



    protected METADATA_WEBSERVICE(Context context, String data_id, String selection_id,boolean calledFromBackGround) {
        this.context = context;
        this.data_id = data_id;
        this.selection_id = selection_id;
        this.calledFromBackGround = calledFromBackGround;
    }

    public abstract void beforeExecution();

    protected abstract void afterExecution(boolean result, String err, JSONObject jsonres);

    @Override
    protected void onPreExecute() {
        beforeExecution();

    }

    @Override
    protected Boolean doInBackground(String... params) {

        Logger.d("-----","---------------------------------------------------");

        Logger.d("METADATA_WEBSERVICE", "inside doinbackround");

        // Starts true, so an empty record list counts as success and onPostExecute closes the
        // parent row even though nothing was uploaded.
        boolean result = true;
        try {

            Logger.d("METADATA_WEBSERVICE", "url=" + Constants.METADATA_URL);
            ArrayList<Metadata_Entity> metadata_entityArrayList = SelectQueries.getMetadataFromDataId(context,
                    data_id);
            for (Metadata_Entity entity : metadata_entityArrayList) {
                // Once one record fails, later records are neither sent nor have their status
                // changed; with three records where the second fails, the third stays as it was
                // and the parent row stays open.
                if (result) {

                    try {


                        // Re-reads the record by its own ID and uses only the first row returned;
                        // an empty result counts as a failure and stops the loop.
                        ArrayList<Metadata_Entity> qry_response = SelectQueries.getMetadataFromId(context,
                                entity.ID);
                        Logger.d("qry_response",qry_response+"");
                        if (qry_response.size() > 0) {

                            MultipartUtility multipart = new MultipartUtility(context,
                                    Constants.METADATA_URL, "UTF-8");


                            File imageFileToUpload = new File(qry_response.get(0).PATH);

                            boolean exists = imageFileToUpload.exists();

                            // A missing file is not an error: the "image" field carries a text
                            // placeholder and the record is still sent.
                            if (exists) {
                                multipart.addFilePart("image", imageFileToUpload);

                                Logger.d("METADATA_WEBSERVICE", "File found");
                            } else {
                                multipart.addFormField("image", "File Not Found");

                                Logger.d("METADATA_WEBSERVICE", "File not found");
                            }

                            multipart.addFormField("uuid", Commons.getBase64Encoded(qry_response.get(0).DATA_ID));
                            multipart.addFormField("data_server_id", Commons.getBase64Encoded("-1"));
                            multipart.addFormField("tag", Commons.getBase64Encoded(qry_response.get(0).TAG));
                            multipart.addFormField("latitude", Commons.getBase64Encoded(qry_response.get(0).LAT));
                            multipart.addFormField("longitude", Commons.getBase64Encoded(qry_response.get(0).LNG));
                            multipart.addFormField("accuracy", Commons.getBase64Encoded(qry_response.get(0).ACCURACY));
                            multipart.addFormField("image_capture_time", Commons.getBase64Encoded(qry_response.get(0).CREATED));
                            multipart.addFormField("metadata", Commons.getBase64Encoded(ldr));

                            // Records already CLOSED locally skip the request and count as
                            // success, unless the task was started from the background path, in
                            // which case they are sent again.
                            if (!calledFromBackGround && "CLOSED".equalsIgnoreCase(qry_response.get(0).STATUS)) {
                                Logger.d("METADATA_WEBSERVICE", "image status closed in local, ignoring webservice call and closing metadata");
                                result = true;
                            } else {
                                String response = multipart.finish();
                                Logger.d("webservice response", "statusCode=" + response);
                                jsonObject = new JSONObject(response);
                                // The JSONObject constructor throws on non-JSON text and getString
                                // throws when "status" is absent; the inner catch then treats this
                                // record as failed, so the loop stops.
                                if ("success".equals(jsonObject.getString("status"))) {
                                    result = true;
                                    Logger.d("METADATA_WEBSERVICE", "webservice call:success");
                                } else {
                                    result = false;
                                    Logger.d("METADATA_WEBSERVICE", "webservice call: failed");
                                }
                            }

                            // Failed records are set INPROGRESS rather than left unchanged;
                            // neither update runs when an exception is thrown earlier for this
                            // record.
                            if (result) {
                                ContentValues values = new ContentValues();
                                values.put(METADATA_TBL.STATUS, "CLOSED");
                                long responce = UpdateQueries.updateMetaDataTBL(context, values, entity.ID);
                                Logger.d("METADATA_WEBSERVICE", "update result : "+ responce);
                                Logger.d("METADATA_WEBSERVICE", "setting status as "+ "CLOSED");
                            } else {
                                ContentValues values = new ContentValues();
                                values.put(METADATA_TBL.STATUS, "INPROGRESS");
                                long responce = UpdateQueries.updateMetaDataTBL(context, values, entity.ID);
                                Logger.d("METADATA_WEBSERVICE", "update result : "+ responce);
                                Logger.d("METADATA_WEBSERVICE", "setting status as "+ "INPROGRESS");
                            }


                        } else {
                            result = false;
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        Logger.e("METADATA_WEBSERVICE",e);
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d("-----","---------------------------------------------------");

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            // On success the parent data row is marked CLOSED through updateDataTBL, using the
            // status column name from STARTDAY_TBL; the read-back on the next line is only logged.
            if (result) {
                ContentValues values = new ContentValues();
                values.put(STARTDAY_TBL.STATUS, "CLOSED");
                UpdateQueries.updateDataTBL(context,values,data_id);
                Logger.d("value_after_update", SelectQueries.getStartDayElementsByStartId(context,Integer.parseInt(data_id))+"");
            }
            // Runs on failure too, with data_id as the second argument; an exception in the update
            // or read-back above skips this call.
            afterExecution(result, data_id, jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

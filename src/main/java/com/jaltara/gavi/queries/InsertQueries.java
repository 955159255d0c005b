/*
 * Copies JSON records into local database tables for villages, start-day entries and campaign
 * sites, and offers a generic insert plus a setting write. Each JSON insert gets the shared
 * DBAdapter, opens it, copies fixed JSON keys into ContentValues, calls insert on the adapter's
 * database, then logs and returns the result. That result stays -1 if filling or inserting throws.
 * Every method is static synchronized, so calls from different threads run one at a time. The
 * private constructor keeps the class from being instantiated.
 */
package com.jaltara.gavi.queries;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.jaltara.gavi.Settings;
import com.jaltara.gavi.db.DBAdapter;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.tables.CAMP_SITE_DATA_TBL;
import com.jaltara.gavi.tables.STARTDAY_TBL;
import com.jaltara.gavi.tables.VILLAGE_TBL;

import org.json.JSONObject;

public class InsertQueries {
    /**
     * The simple class name is used as the tag on every log line this class writes.
     */
    private static final String TAG = InsertQueries.class.getSimpleName();

    private InsertQueries() {
    }

    /**
     * Writes a setting by delegating to UpdateQueries.updateSetting and returns that call's result
     * unchanged; no row is inserted here. Because it is synchronized on the class, it never runs
     * at the same time as another method of this class.
     */
    public static synchronized long setSetting(Context context, Settings settingKey, String value) {
        DBAdapter database = DBAdapter.getInstance(context);
        Logger.d(TAG, "setSetting Name = " + settingKey + "Value = " + value);
        database.open();
        SelectQueries.getSetting(context, settingKey);
        long retVal = UpdateQueries.updateSetting(context, settingKey, value);

        Logger.d(TAG, " setSetting retVal = " + retVal);
        return retVal;
    }

    public static synchronized long insertVillage(Context context, JSONObject jsonObject) {

        Logger.d(TAG, "insertVillage jsonObject = " + jsonObject);

        // The result is -1 whenever any put or the insert throws, because the catch only prints
        // the trace.
        long retVal = -1;
        final DBAdapter mDBAdapter = DBAdapter.getInstance(context);
        // open() sits outside the try, so an exception from it reaches the caller instead of
        // yielding -1.
        mDBAdapter.open();
        try {
            ContentValues cv = new ContentValues();
            // optString turns missing keys into "" and non-string values into text, e.g.
            // {"village_id": 12} stores "12", so every column is written as a string.
            cv.put(VILLAGE_TBL.VILLAGE_ID, jsonObject.optString("village_id", ""));
            cv.put(VILLAGE_TBL.VILLAGE, jsonObject.optString("village", ""));
            cv.put(VILLAGE_TBL.LOC_CODE, jsonObject.optString("loc_code", ""));
            cv.put(VILLAGE_TBL.DISTRICT, jsonObject.optString("district", ""));
            cv.put(VILLAGE_TBL.CLUSTER, jsonObject.optString("cluster", ""));
            cv.put(VILLAGE_TBL.STATE_ID, jsonObject.optString("state_id", ""));
            cv.put(VILLAGE_TBL.SUB_DISTRICT, jsonObject.optString("sub_district", ""));


            // The value returned by insert becomes the method's result and is logged below.
            retVal = mDBAdapter.getDB().insert(VILLAGE_TBL.TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
        Logger.d(TAG, "insertVillage retval=" + retVal);
        return retVal;
    }

    /**
     * Builds one start-day row from the JSON, following the same open, fill, insert and return
     * pattern as insertVillage.
     */
    public static synchronized long insertStartDayTBL(Context context, JSONObject jsonObject) {

        Logger.d(TAG, "insertStartDayTBL jsonObject = " + jsonObject);

        long retVal = -1;
        final DBAdapter mDBAdapter = DBAdapter.getInstance(context);
        mDBAdapter.open();
        try {
            ContentValues cv = new ContentValues();
            // Several JSON keys differ from their column names: entity_id feeds START_ID,
            // imagePath2 feeds IMAGE_PATH_TWO, day_flag feeds STARTDAY and dateid feeds DATE_ID. A
            // sender that spells them otherwise leaves those columns empty.
            cv.put(STARTDAY_TBL.START_ID, jsonObject.optString("entity_id", ""));
            cv.put(STARTDAY_TBL.IMAGE_PATH, jsonObject.optString("imagePath", ""));
            cv.put(STARTDAY_TBL.IMAGE_PATH_TWO, jsonObject.optString("imagePath2", ""));
            cv.put(STARTDAY_TBL.START_DATE, jsonObject.optString("startDate", ""));
            cv.put(STARTDAY_TBL.REMARKS, jsonObject.optString("remarks", ""));
            // Coordinates and accuracy are stored as the received text, with no numeric parsing or
            // range check.
            cv.put(STARTDAY_TBL.LATITUDE, jsonObject.optString("latitude", ""));
            cv.put(STARTDAY_TBL.LONGITUDE, jsonObject.optString("longitude", ""));
            cv.put(STARTDAY_TBL.ACCURACY, jsonObject.optString("accuracy", ""));
            cv.put(STARTDAY_TBL.STATUS, jsonObject.optString("status", ""));
            cv.put(STARTDAY_TBL.STARTDAY, jsonObject.optString("day_flag", ""));
            cv.put(STARTDAY_TBL.DEVICE_ID, jsonObject.optString("deviceId", ""));
            cv.put(STARTDAY_TBL.DATE_ID, jsonObject.optString("dateid", ""));
            cv.put(STARTDAY_TBL.REFERENCE_ID, jsonObject.optString("referenceId", ""));
            cv.put(STARTDAY_TBL.CREATED, jsonObject.optString("created", ""));
            cv.put(STARTDAY_TBL.TYPE, jsonObject.optString("type", ""));
            cv.put(STARTDAY_TBL.VERSION_ID, jsonObject.optString("version_id", ""));
            cv.put(STARTDAY_TBL.DISTANCE, jsonObject.optString("distance", ""));
            cv.put(STARTDAY_TBL.REJECT_REASON, jsonObject.optString("reject_reason", ""));
            cv.put(STARTDAY_TBL.REJECT_REMARK, jsonObject.optString("reject_remark", ""));
            cv.put(STARTDAY_TBL.FIELD1, jsonObject.optString("field1", ""));
            cv.put(STARTDAY_TBL.FIELD2, jsonObject.optString("field2", ""));
            cv.put(STARTDAY_TBL.FIELD3, jsonObject.optString("field3", ""));
            cv.put(STARTDAY_TBL.FIELD4, jsonObject.optString("field4", ""));
            cv.put(STARTDAY_TBL.FIELD5, jsonObject.optString("field5", ""));
            cv.put(STARTDAY_TBL.SITE_ISSUE, jsonObject.optString("site_issue", ""));
            cv.put(STARTDAY_TBL.COLOR_FLAG, jsonObject.optString("color_flag", ""));

            // Same -1 fallback as insertVillage if a put or the insert throws.
            retVal = mDBAdapter.getDB().insert(STARTDAY_TBL.TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "insertVillage retval=" + retVal);
        return retVal;
    }

    /**
     * Maps one campaign site object onto CAMP_SITE_DATA_TBL with the same open, fill, insert
     * pattern; all its JSON keys are snake_case.
     */
    public static synchronized long insertCampSiteDataList(Context context, JSONObject jsonObject) {
        Logger.d(TAG, "insertCampSiteDataList jsonObject = " + jsonObject);

        long retVal = -1;
        final DBAdapter mDBAdapter = DBAdapter.getInstance(context);
        mDBAdapter.open();
        try {
            ContentValues cv = new ContentValues();
            cv.put(CAMP_SITE_DATA_TBL.ID, jsonObject.optString("id", ""));
            cv.put(CAMP_SITE_DATA_TBL.ZONE, jsonObject.optString("zone", ""));
            cv.put(CAMP_SITE_DATA_TBL.STATE, jsonObject.optString("state", ""));
            cv.put(CAMP_SITE_DATA_TBL.CITY, jsonObject.optString("city", ""));
            cv.put(CAMP_SITE_DATA_TBL.CAMPAIGN, jsonObject.optString("campaign", ""));
            cv.put(CAMP_SITE_DATA_TBL.LOCATION, jsonObject.optString("location", ""));
            cv.put(CAMP_SITE_DATA_TBL.SUB_LOCATION, jsonObject.optString("sub_location", ""));
            // Latitude, longitude, width and height arrive and stay as strings, so callers
            // comparing them numerically must parse them.
            cv.put(CAMP_SITE_DATA_TBL.LATITUDE, jsonObject.optString("latitude", ""));
            cv.put(CAMP_SITE_DATA_TBL.LONGITUDE, jsonObject.optString("longitude", ""));
            cv.put(CAMP_SITE_DATA_TBL.MEDIA_TYPE, jsonObject.optString("media_type", ""));
            cv.put(CAMP_SITE_DATA_TBL.WIDTH, jsonObject.optString("width", ""));
            cv.put(CAMP_SITE_DATA_TBL.HEIGHT, jsonObject.optString("height", ""));
            cv.put(CAMP_SITE_DATA_TBL.MONITORED_BY, jsonObject.optString("monitored_by", ""));
            cv.put(CAMP_SITE_DATA_TBL.VENDOR, jsonObject.optString("vendor", ""));
            cv.put(CAMP_SITE_DATA_TBL.LIGHTING_TYPE, jsonObject.optString("lighting_type", ""));
            cv.put(CAMP_SITE_DATA_TBL.MEDIA_OWNER, jsonObject.optString("media_owner", ""));
            cv.put(CAMP_SITE_DATA_TBL.VISUAL_DESCRIPTION, jsonObject.optString("visual_description", ""));
            cv.put(CAMP_SITE_DATA_TBL.STATUS, jsonObject.optString("status", ""));
            cv.put(CAMP_SITE_DATA_TBL.TYPE, jsonObject.optString("type", ""));
            cv.put(CAMP_SITE_DATA_TBL.DISTANCE, jsonObject.optString("distance", ""));
            cv.put(CAMP_SITE_DATA_TBL.START_DATE, jsonObject.optString("start_date", ""));
            cv.put(CAMP_SITE_DATA_TBL.END_DATE, jsonObject.optString("end_date", ""));
            cv.put(CAMP_SITE_DATA_TBL.SITE_DURATION, jsonObject.optString("site_duration", ""));
            cv.put(CAMP_SITE_DATA_TBL.BUFFER, jsonObject.optString("buffer", ""));
            cv.put(CAMP_SITE_DATA_TBL.FIELD_1, jsonObject.optString("field_1", ""));
            cv.put(CAMP_SITE_DATA_TBL.FIELD_2, jsonObject.optString("field_2", ""));
            cv.put(CAMP_SITE_DATA_TBL.FIELD_3, jsonObject.optString("field_3", ""));
            cv.put(CAMP_SITE_DATA_TBL.FIELD_4, jsonObject.optString("field_4", ""));
            cv.put(CAMP_SITE_DATA_TBL.FIELD_5, jsonObject.optString("field_5", ""));
            // This reads the same village_id key that insertVillage stores in
            // VILLAGE_TBL.VILLAGE_ID.
            cv.put(CAMP_SITE_DATA_TBL.VILLAGE_ID, jsonObject.optString("village_id", ""));
            cv.put(CAMP_SITE_DATA_TBL.DEVICE_ID, jsonObject.optString("device_id", ""));
            cv.put(CAMP_SITE_DATA_TBL.CREATED, jsonObject.optString("created", ""));
            cv.put(CAMP_SITE_DATA_TBL.CREATED_BY, jsonObject.optString("created_by", ""));
            cv.put(CAMP_SITE_DATA_TBL.UPDATED, jsonObject.optString("updated", ""));
            cv.put(CAMP_SITE_DATA_TBL.UPDATED_BY, jsonObject.optString("updated_by", ""));

            // If the insert throws, retVal keeps its -1 and the log line below shows it.
            retVal = mDBAdapter.getDB().insert(CAMP_SITE_DATA_TBL.TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
        Logger.d(TAG, "insertCampSiteDataList retval=" + retVal);
        return retVal;
    }


    /**
     * Generic insert for callers that already hold a table name and ContentValues. open() is
     * inside the try here, so an open failure also returns -1.
     */
    public static synchronized long insertdata(Context context, String tableName, ContentValues contentValues) {
        long retVal = -1;
        try {
            DBAdapter mDBAdapter = DBAdapter.getInstance(context);
            mDBAdapter.open();
            retVal = mDBAdapter.getDB().insert(tableName, null, contentValues);
            // This goes straight to logcat through Log.d, so unlike the other methods this result
            // is not written to the log file.
            Log.d(TAG, tableName + " retval=" + retVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

}

/*
 * Writes settings and notification rows through the shared database adapter. Each method fetches
 * the adapter with getInstance and opens it before touching its database, and both methods are
 * static synchronized on this class.
 */
package com.synenix.droidnotifications.queries;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.synenix.droidnotifications.NotificationEntity;
import com.synenix.droidnotifications.db.DBAdapter_Notification_Package;
import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.tables.NOTIFICATION_TBL;

public class InsertQueries {
    private static String TAG = "InsertQueries";

    private InsertQueries() {
    }


    /**
     * Returns the row count from updateSetting, which is one when the settings table holds a
     * single row under that name.
     */
    public static synchronized long setSetting(Context context, Settings setting_name,String value) {
        Log.d(TAG, "setSetting : name : " + setting_name);

        DBAdapter_Notification_Package.getInstance(context).open();

        /*
         * getSetting inserts the setting with an empty value if it is missing,
         * so the update below always finds a row to change.
         */

        SelectQueries.getSetting(context, setting_name);

        Log.d(TAG, "setSetting : selectQuery : " + SelectQueries.getSetting(context, setting_name));
        long retval = UpdateQueries.updateSetting(context, setting_name,value);
        Log.d(TAG, "setSetting : retval : " + retval);

        return retval;
    }

    /**
     * Maps each entity field to its column, leaving the local id column unset, and returns the new
     * row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public static synchronized long insertNotification(Context context, NotificationEntity notificationEntity)
    {
        DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
        db.open();

        ContentValues initialValues = new ContentValues();

        initialValues.put(NOTIFICATION_TBL.NOTIFICATION_JSON, notificationEntity.noti_json);
        // Integer.valueOf boxes serverId so ContentValues stores it as an integer value.
        initialValues.put(NOTIFICATION_TBL.SERVER_ID, Integer.valueOf(notificationEntity.serverId));
        initialValues.put(NOTIFICATION_TBL.READ_FLAG, notificationEntity.read_flag);
        initialValues.put(NOTIFICATION_TBL.READ_TIMESTAMP, notificationEntity.read_timestamp);
        initialValues.put(NOTIFICATION_TBL.SHOW_FLAG, notificationEntity.show_flag);
        initialValues.put(NOTIFICATION_TBL.NOTIFICATION_TYPE, notificationEntity.type);
        initialValues.put(NOTIFICATION_TBL.SYNC_STATUS, notificationEntity.syncStatus);
        return db.getDB().insert(NOTIFICATION_TBL.TABLE_NAME,null,initialValues);
    }
}

/*
 * Reads notifications and settings through the shared adapter, turning cursor rows into
 * NotificationEntity objects or strings. Each method fetches the adapter with getInstance, opens
 * it, queries, and closes its cursor before returning. getSetting also writes: a missing setting
 * row is inserted with an empty value, which setSetting relies on before it updates.
 * getMaxServerId and getReadFlag fall back to "0" when no row or a null value comes back.
 */
package com.synenix.droidnotifications.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.synenix.droidnotifications.Logger;
import com.synenix.droidnotifications.NotificationEntity;
import com.synenix.droidnotifications.db.DBAdapter_Notification_Package;
import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.tables.NOTIFICATION_TBL;
import com.synenix.droidnotifications.tables.SETTINGS_TBL;

import java.util.ArrayList;

public class SelectQueries {
    private static final String TAG = "SelectQueries";

    private SelectQueries() {
    }


    /**
     * Returns the highest stored server id as text.
     */
    public static synchronized String getMaxServerId(Context context) {
    String retVal = "0";
    DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
    db.open();
    Cursor cursor = db.getDB().query(
            NOTIFICATION_TBL.TABLE_NAME, new String[]{
                    "MAX(" + NOTIFICATION_TBL.SERVER_ID + ")"
            }, null, null, null, null, null);

    if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        retVal = cursor.getString(0);

        // An aggregate over an empty table still yields one row, with MAX as null, so no
        // notifications gives "0".
        if (retVal == null) {
            retVal = "0";
        }
    }
    cursor.close();
    return retVal;
}



    /**
     * Builds one entity per read notification (flag '1') still marked NOT_IN_SYNC; noti_json is
     * not selected, so it is left unset on these entities.
     */
    public static synchronized ArrayList<NotificationEntity> getNotificationNotSynced(Context context)
    {
        DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
        db.open();
        /*
         * Fetch read notifications that are not yet synced.
         */


        String[] columns = {NOTIFICATION_TBL.READ_FLAG,NOTIFICATION_TBL.NOTIFICATION_ID,NOTIFICATION_TBL.NOTIFICATION_TYPE,
                NOTIFICATION_TBL.SHOW_FLAG,NOTIFICATION_TBL.READ_TIMESTAMP,NOTIFICATION_TBL.SERVER_ID,NOTIFICATION_TBL.SYNC_STATUS };
        // Both values are compared as quoted text, matching the "1" and "NOT_IN_SYNC" strings the
        // update queries work with.
        String wheraClauses = NOTIFICATION_TBL.READ_FLAG + " = '1' AND " + NOTIFICATION_TBL.SYNC_STATUS + " = 'NOT_IN_SYNC'";
        Cursor cursor_notification_not_synced = db.getDB().query(NOTIFICATION_TBL.TABLE_NAME,columns,wheraClauses,null,null,null,null);

        int notification_id_list_count = cursor_notification_not_synced.getCount();
        ArrayList<NotificationEntity> retVal = new ArrayList<>();

        if (notification_id_list_count > 0) {
            cursor_notification_not_synced.moveToFirst();
            // Walks exactly getCount rows, advancing after each; the getter indices follow the
            // order of the columns array.
            for (int itr = 0; itr < notification_id_list_count; itr++) {
                NotificationEntity ne = new NotificationEntity();
                ne.read_flag = cursor_notification_not_synced.getString(0);
                ne.noti_id = cursor_notification_not_synced.getInt(1);
                ne.type = cursor_notification_not_synced.getString(2);
                ne.show_flag = cursor_notification_not_synced.getString(3);
                ne.read_timestamp = cursor_notification_not_synced.getString(4);
                ne.serverId = cursor_notification_not_synced.getInt(5);
                ne.syncStatus = cursor_notification_not_synced.getString(6);
                retVal.add(ne);
                cursor_notification_not_synced.moveToNext();
            }
        }

        cursor_notification_not_synced.close();

        return retVal;
    }

    /**
     * Returns every notification ordered by server id descending, so index 0 holds the highest id;
     * an empty table gives an empty list.
     */
    public static synchronized ArrayList<NotificationEntity> getAllNotification(Context context)
    {
        DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
        db.open();
        /*
         * Fetch all notifications, highest server id first.
         */


        String[] columns = {NOTIFICATION_TBL.NOTIFICATION_JSON,NOTIFICATION_TBL.READ_FLAG,NOTIFICATION_TBL.NOTIFICATION_ID,NOTIFICATION_TBL.NOTIFICATION_TYPE,
                NOTIFICATION_TBL.SHOW_FLAG,NOTIFICATION_TBL.READ_TIMESTAMP,NOTIFICATION_TBL.SERVER_ID,NOTIFICATION_TBL.SYNC_STATUS };
        String wheraClauses = null;
        Cursor cursor_all_notification = db.getDB().query(NOTIFICATION_TBL.TABLE_NAME,columns,wheraClauses,null,null,null,NOTIFICATION_TBL.SERVER_ID + " desc ");

        int notification_id_list_count = cursor_all_notification.getCount();
        ArrayList<NotificationEntity> retVal = new ArrayList<>();

        if (notification_id_list_count > 0) {
            cursor_all_notification.moveToFirst();
            for (int itr = 0; itr < notification_id_list_count; itr++) {
                NotificationEntity ne = new NotificationEntity();
                // Indices are one higher than in getNotificationNotSynced because
                // NOTIFICATION_JSON is the first column here.
                ne.noti_json = cursor_all_notification.getString(0);
                ne.read_flag = cursor_all_notification.getString(1);
                ne.noti_id = cursor_all_notification.getInt(2);
                ne.type = cursor_all_notification.getString(3);
                ne.show_flag = cursor_all_notification.getString(4);
                ne.read_timestamp = cursor_all_notification.getString(5);
                ne.serverId = cursor_all_notification.getInt(6);
                ne.syncStatus = cursor_all_notification.getString(7);
                retVal.add(ne);
                cursor_all_notification.moveToNext();
            }
        }

        cursor_all_notification.close();

        return retVal;
    }


    /**
     * Looks up a setting by its toString key, so USER_ID matches the row named LOGIN. A missing
     * row is inserted with an empty value and the query is rerun, so a setting never stored before
     * reads back as an empty string.
     */
    public static synchronized String getSetting(Context context, Settings type)
    {
        Logger.d(TAG, " getSetting type = " + type);

        DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
        db.open();

        Cursor cursor = db.getDB().query(SETTINGS_TBL.TABLE_NAME,
                new String[] { SETTINGS_TBL.STB_STNGS_VAL },
                SETTINGS_TBL.STB_STNGS_NM + " = '" + type + "' ", null,
                null, null, null);

        if (cursor.getCount() == 0) {
            /*
             * This will handle cases where we want to update value of setting but setting name is not present in database.
             * We will add that that setting name to database and will again run select query.
             */

                ContentValues cv = new ContentValues();
                cv.put(SETTINGS_TBL.STB_STNGS_NM, type.toString());
                cv.put(SETTINGS_TBL.STB_STNGS_VAL, "");
                db.getDB().insert(SETTINGS_TBL.TABLE_NAME, null, cv);
            cursor.close();
                cursor = db.getDB().query(SETTINGS_TBL.TABLE_NAME,
                        new String[] { SETTINGS_TBL.STB_STNGS_VAL },
                        SETTINGS_TBL.STB_STNGS_NM + " = '" + type + "' ", null,
                        null, null, null);

            }

        // If several rows share one name, only the first returned row's value is read.
        cursor.moveToFirst();
        String retVal=cursor.getString(0);
        cursor.close();
        Logger.d(TAG, " getSetting retVal = " + retVal);
        return retVal;
    }

    /**
     * Returns the read flag of the notification with this server id, or "0" when no row matches or
     * the flag is null; SERVER_ID is selected but never read.
     */
    public static synchronized String getReadFlag(Context context, int serverId) {

        String retval = "0";
        DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
        db.open();

        Cursor cursor = db.getDB().query(
                NOTIFICATION_TBL.TABLE_NAME, new String[] { NOTIFICATION_TBL.READ_FLAG , NOTIFICATION_TBL.SERVER_ID },
                new StringBuffer().append(NOTIFICATION_TBL.SERVER_ID).append(" = ").append(serverId).toString(), null, null, null,
                null);

        // If several rows share a server id, only the first returned row's flag is used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            retval = cursor.getString(0);

            if (retval == null) {
                retval = "0";
            }
        }
        cursor.close();
        return retval;
    }
}

/*
 * Changes notification and setting rows in place through the shared adapter, opening it first in
 * each method. Each returns the count of rows SQLiteDatabase.update changed, so zero means no row
 * matched.
 */
package com.synenix.droidnotifications.queries;

import android.content.ContentValues;
import android.content.Context;

import com.synenix.droidnotifications.db.DBAdapter_Notification_Package;
import com.synenix.droidnotifications.enums.Settings;
import com.synenix.droidnotifications.tables.NOTIFICATION_TBL;
import com.synenix.droidnotifications.tables.SETTINGS_TBL;

public class UpdateQueries
{
    private static final String TAG = "UpdateQueries";

    private UpdateQueries() {
    }

    /**
     * Marks as SYNCED every read notification still flagged NOT_IN_SYNC, the same rows
     * getNotificationNotSynced selects.
     */
    public static synchronized long updateNotificationSyncStatus(Context context) {
        DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
        db.open();
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_TBL.SYNC_STATUS, "SYNCED");
        return db.getDB().update(NOTIFICATION_TBL.TABLE_NAME, values, new StringBuffer().append(NOTIFICATION_TBL.READ_FLAG).append(" = '1' AND ").append(NOTIFICATION_TBL.SYNC_STATUS).append(" = '").append("NOT_IN_SYNC").append("'").toString(), null);
    }

    public static synchronized long updateNotificationReadFlag(Context context,int sid)
    {
        DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
        db.open();
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_TBL.READ_FLAG,"1");
        // Stores the read time as whole epoch seconds in text, e.g. 1700000000123 ms becomes
        // "1700000000".
        values.put(NOTIFICATION_TBL.READ_TIMESTAMP,(System.currentTimeMillis()/1000)+"");

        // Matches on server id, not the local notification id, binding sid as a string argument.
        return db.getDB().update(NOTIFICATION_TBL.TABLE_NAME,values,new StringBuffer().append(NOTIFICATION_TBL.SERVER_ID).append(" = ?").toString(),new String[]{""+sid});
    }



    /**
     * Changes only an existing row; a missing setting name returns zero, which is why setSetting
     * calls getSetting first.
     */
    public static synchronized long updateSetting(Context context, Settings name,String value)
    {
        DBAdapter_Notification_Package db = DBAdapter_Notification_Package.getInstance(context);
        db.open();
        ContentValues cv = new ContentValues();
        cv.put(SETTINGS_TBL.STB_STNGS_VAL , value);

        return db.getDB().update(
                SETTINGS_TBL.TABLE_NAME,
                cv,
                new StringBuffer().append(SETTINGS_TBL.STB_STNGS_NM)
                        .append(" = '").append(name)
                        .append("'").toString(), null);
    }
}

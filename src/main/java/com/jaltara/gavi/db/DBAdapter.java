/*
 * Keeps one process-wide adapter around a SQLite helper for the app database. getInstance creates
 * the adapter on its first call, and open must be called before getDB returns a database. When the
 * database is first created, the helper builds five tables and sets Constants.CALL_SYNC to 1. On a
 * version upgrade it reruns that creation and then tries to add three columns, continuing past any
 * that fail.
 */
package com.jaltara.gavi.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltara.gavi.Constants;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.tables.CAMP_SITE_DATA_TBL;
import com.jaltara.gavi.tables.METADATA_TBL;
import com.jaltara.gavi.tables.SETTINGS_TBL;
import com.jaltara.gavi.tables.STARTDAY_TBL;
import com.jaltara.gavi.tables.VILLAGE_TBL;

public class DBAdapter {

    public static final String DB_NAME = "HUL_DEALERBOARD";
    /**
     * Passed to the helper when it is constructed; onUpgrade later overwrites it with the new
     * version.
     */
    private static int dbVersion = 3;
    private static DBAdapter adapter;

    private static final String TAG = "DBAdapter";

    private final DatabaseHelper dbHelper;
    /**
     * Stays null until open is called.
     */
    private SQLiteDatabase dbObject;

    public SQLiteDatabase getDB() {
        return dbObject;
    }

    private DBAdapter(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public static DBAdapter getInstance(Context context) {
        Logger.d(TAG, "adapter : " + adapter + " : context : " + context);

        // The lock is taken on the class, so calls with different contexts are serialized too.
        synchronized (DBAdapter.class) {
            // Only the context from the first call is kept; contexts passed in later calls are
            // ignored.
            if (adapter == null) {
                adapter = new DBAdapter(context);
            }
            return adapter;
        }
    }

    public DBAdapter open() throws SQLException {
        // The first call here is what triggers onCreate or onUpgrade. Each call reassigns dbObject
        // from the helper.
        dbObject = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // After close, dbObject still refers to the closed database until open is called again.
        dbHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(TAG, "Inside onCreate");


            db.execSQL(SETTINGS_TBL.createTable());
            db.execSQL(VILLAGE_TBL.createTable());
            db.execSQL(STARTDAY_TBL.createTable());
            db.execSQL(CAMP_SITE_DATA_TBL.createTable());
            db.execSQL(METADATA_TBL.createTable());

            // Code reading Constants.CALL_SYNC sees 1 after a fresh database is built, and also
            // after an upgrade, since onUpgrade calls this method.
            Constants.CALL_SYNC = 1;

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dbVersion = newVersion;
            // Reruns every table creation on the existing database before the column additions
            // below.
            onCreate(db);

            // Each ALTER has its own try block, so the failure of one does not skip the others.
            String statement_1 = "ALTER TABLE "+CAMP_SITE_DATA_TBL.TABLE_NAME+" ADD COLUMN "+CAMP_SITE_DATA_TBL.SITE_DURATION+" text";
            String statement_2 = "ALTER TABLE "+CAMP_SITE_DATA_TBL.TABLE_NAME+" ADD COLUMN "+CAMP_SITE_DATA_TBL.BUFFER+" text";
            String statement_3 = "ALTER TABLE "+STARTDAY_TBL.TABLE_NAME+" ADD COLUMN "+STARTDAY_TBL.COLOR_FLAG+" integer";

            // each column may already exist, so failures are only logged
            try {
                db.execSQL(statement_1);
            }catch (Exception e){
                e.printStackTrace();
                Log.d(TAG,"failed to run command 1");
            }

            try {
                db.execSQL(statement_2);
            }catch (Exception e){
                e.printStackTrace();
                Log.d(TAG,"failed to run command 2");
            }

            try {
                db.execSQL(statement_3);
            }catch (Exception e){
                e.printStackTrace();
                Log.d(TAG,"failed to run command 3");
            }
        }
    }
}

package com.synenix.droidnotifications.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synenix.droidnotifications.Logger;
import com.synenix.droidnotifications.tables.NOTIFICATION_TBL;
import com.synenix.droidnotifications.tables.SETTINGS_TBL;

/**
 * Holds one shared database handle per process; the name chosen at first construction is kept in
 * shared preferences so later getInstance calls reopen the same file.
 */
public class DBAdapter_Notification_Package
{
private static int dbVersion = 2;

public SQLiteDatabase getDB()
{
    return dbObject;
}

private SQLiteDatabase dbObject;

private static final String TAG = "DBAdapter";

private static DBAdapter_Notification_Package adapter;

private final DatabaseHelper dbHelper;

public DBAdapter_Notification_Package(Context context, String dbName)
{
    // Persist the name before building the helper so getInstance can rebuild an adapter for this
    // database after the static field is lost.
    SharedPreferences sharedPreferences = context.getSharedPreferences("B1SNOTIFICATION" , Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
    prefsEditor.putString("B1SNOTIFICATION_DB_NAME", dbName);
    prefsEditor.apply();

    dbHelper = new DatabaseHelper(context,dbName);
    // The newest adapter is the shared one, so setup's named adapter replaces an unnamed one.
    adapter = this;
}

public static DBAdapter_Notification_Package getInstance(Context context)
{
    // Locks on the passed context, so callers with different Context objects are not serialized
    // against each other.
    synchronized (context) {
        SharedPreferences sharedPreferences;
        if (adapter == null) {
            String DBNAME = "";
            sharedPreferences = context.getSharedPreferences("B1SNOTIFICATION", Context.MODE_PRIVATE);
            try {
                // Yields null when no adapter was ever constructed with a name; SQLiteOpenHelper
                // then opens an in-memory database until setup constructs the named adapter.
                DBNAME = sharedPreferences.getString("B1SNOTIFICATION_DB_NAME",
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first call creates the adapter; later calls return it until a constructor
            // call replaces it.
            adapter = new DBAdapter_Notification_Package(context, DBNAME);
        }
        return adapter;
    }
}


// open the database
public DBAdapter_Notification_Package open() throws SQLException {
    dbObject = dbHelper.getWritableDatabase();
    return this;
}

// close the database
public void close() {
    dbHelper.close();
}

private static class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context ,String DBName) {
        super(context, DBName, null, dbVersion);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "Inside onCreate");
        try {

            db.execSQL(SETTINGS_TBL.createTable());
            db.execSQL(NOTIFICATION_TBL.createTable());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Writes the new version into the shared static field used by every later helper.
            dbVersion = newVersion;
            // Upgrade drops both tables and recreates them, so all stored notifications and
            // settings are lost on a version bump.
            db.execSQL(NOTIFICATION_TBL.dropTable());
            db.execSQL(SETTINGS_TBL.dropTable());
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

}

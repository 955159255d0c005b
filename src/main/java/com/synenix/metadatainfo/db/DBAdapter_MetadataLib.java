/*
 * Gives the metadata library one lazily created adapter around a SQLiteOpenHelper for the database
 * named DB_NAME. Callers take it from getInstance, call open to get a writable handle, then read
 * that handle with getDB. The helper creates the settings and message tables on first open. On a
 * version change it drops both tables and creates them again, so their rows are lost.
 */
package com.synenix.metadatainfo.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.synenix.metadatainfo.tables.MSGS_TBL;
import com.synenix.metadatainfo.tables.SETTINGS_TBL;

/**
 * Holds one shared database handle per process for the metadata library's own database.
 */
public class DBAdapter_MetadataLib
{
public static final String DB_NAME = "B1SMETADATA";

private static final int dbVersion = 1;

private static final String TAG = "DBAdapter_MetadataLib";

/**
 * Created on the first getInstance and reused afterwards; getInstance is synchronized, so
 * concurrent callers get the same object.
 */
private static DBAdapter_MetadataLib adapter;

private final DatabaseHelper dbHelper;

/**
 * Null until open is called, so getDB returns null before that.
 */
private SQLiteDatabase dbObject;

private DBAdapter_MetadataLib(Context context)
{
    dbHelper = new DatabaseHelper(context);
}

public static synchronized DBAdapter_MetadataLib getInstance(Context context)
{
    if (adapter == null) {
        // The application context is kept so no activity is held by the static adapter.
        adapter = new DBAdapter_MetadataLib(context.getApplicationContext());
    }
    return adapter;
}

public SQLiteDatabase getDB()
{
    return dbObject;
}

// open the database
public DBAdapter_MetadataLib open() throws SQLException {
    // The first call creates the database file and runs onCreate or onUpgrade as needed.
    dbObject = dbHelper.getWritableDatabase();
    return this;
}

private static class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
        super(context, DB_NAME, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Inside onCreate");
        db.execSQL(SETTINGS_TBL.createTable());
        db.execSQL(MSGS_TBL.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt, which discards all stored settings and messages.
        db.execSQL(MSGS_TBL.dropTable());
        db.execSQL(SETTINGS_TBL.dropTable());
        onCreate(db);
    }
}

}

/*
 * Static, synchronized read helpers over the settings and messages tables, each opening the shared
 * adapter from the given context before it queries. Settings are looked up by enum name, and a
 * missing setting is first created with an empty value, so a string comes back. Message rows store
 * their payload as text joined by "@^", and readers split it and take the type from field 1. The
 * outgoing reads select either rows in INPROCESS status or rows with a batch id, newest id first,
 * and wrap each row in a MsgTextEntity.
 */
package com.synenix.metadatainfo.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.synenix.metadatainfo.db.DBAdapter_MetadataLib;
import com.synenix.metadatainfo.entities.MsgTextEntity;
import com.synenix.metadatainfo.enums.MsgType;
import com.synenix.metadatainfo.enums.Settings;
import com.synenix.metadatainfo.enums.Status;
import com.synenix.metadatainfo.tables.MSGS_TBL;
import com.synenix.metadatainfo.tables.SETTINGS_TBL;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SelectQueries {
	private static final String TAG = "SelectQueries";
	
	private SelectQueries() {
	}

	/**
	 * Get the settings based on the setting
	 * @param context
	 * @param setting
	 * @return
	 */
	
	public static synchronized String getSetting(Context context, Settings setting) {
		DBAdapter_MetadataLib db_MetadataLib = DBAdapter_MetadataLib.getInstance(context);
		db_MetadataLib.open();
		// The setting's enum name is concatenated into the where clause in single quotes, and only
		// the value column is returned.
		Cursor cursor = db_MetadataLib.getDB().query(SETTINGS_TBL.TABLE_NAME, new String[]{SETTINGS_TBL.STB_STNGS_VAL}, SETTINGS_TBL.STB_STNGS_NM+" = '"+setting+"' "
				, null, null, null, null);
		// A missing setting gets a row with an empty value and is then queried again, so the
		// cursor below has a row to read; for example, a first call for a setting never seen
		// before returns "".
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put(SETTINGS_TBL.STB_STNGS_NM, setting.toString());
			values.put(SETTINGS_TBL.STB_STNGS_VAL, "");
			db_MetadataLib.getDB().insert(SETTINGS_TBL.TABLE_NAME, null, values);
			cursor.close();
			cursor = db_MetadataLib.getDB().query(SETTINGS_TBL.TABLE_NAME, new String[]{SETTINGS_TBL.STB_STNGS_VAL}, SETTINGS_TBL.STB_STNGS_NM+" = '"+setting+"' ", null, null, null, null);
		}
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}
	
	/**
	 * Get the latest LDR
	 * @param context
	 * @return
	 */
	public static synchronized ArrayList<String> getLatestLDR(Context context) {
		Log.d(TAG, "inside getLatestLDR");
		DBAdapter_MetadataLib db_MetadataLib = DBAdapter_MetadataLib.getInstance(context);
		db_MetadataLib.open();
		// Sorting by id descending makes the first LDR row met in the loop the latest one.
		Cursor cursor = db_MetadataLib.getDB().query(MSGS_TBL.TABLE_NAME, new String[] {MSGS_TBL.MSG_ID, MSGS_TBL.MSG_TXT, MSGS_TBL.MSG_STATUS},
				null, null, null, null, MSGS_TBL.MSG_ID + " desc");
		int count = cursor.getCount();
		ArrayList<String> ldr = null;
		try {
			if (count > 0) {
				cursor.moveToFirst();
				String msgType;
				for (int row = 0; row < count; row++) {
					// Pattern.quote is needed because split takes a regex and "^" is a regex
					// anchor; quoting it splits on the literal "@^".
					String[] fields = cursor.getString(1).split(Pattern.quote("@^"));
					msgType = fields[1];
					if (MsgType.LDR.toString().equals(msgType)) {
						ldr = new ArrayList<String>();
						// Fields 14 to 18 of the first LDR row are returned in order; a row with
						// fewer fields throws out of the method after the finally closes the
						// cursor, and if no row is LDR the result is null.
						ldr.add(fields[14]);
						ldr.add(fields[15]);
						ldr.add(fields[16]);
						ldr.add(fields[17]);
						ldr.add(fields[18]);
						break;
					}
					cursor.moveToNext();
				}
			}
		} finally {
			cursor.close();
		}
		return ldr;
	}
	/**
	 * Get the outgoing msgs based on the status
	 * @param context
	 * @return
	 */
	public static synchronized MsgTextEntity[] getOutgoingMsgs(Context context, long batchId) {
		Log.d(TAG, "inside getOutgoingMessages");
		DBAdapter_MetadataLib db_MetadataLib = DBAdapter_MetadataLib.getInstance(context);
		db_MetadataLib.open();
		StringBuffer where = new StringBuffer();;
		where.append(MSGS_TBL.MSG_STATUS).append(" = '").append(Status.INPROCESS.toString()).append("'");
		Cursor cursor = db_MetadataLib.getDB().query(MSGS_TBL.TABLE_NAME, new String[] {MSGS_TBL.MSG_ID, MSGS_TBL.MSG_TXT, MSGS_TBL.MSG_STATUS},
				where.toString(), null, null, null, MSGS_TBL.MSG_ID + " desc");
		int count = cursor.getCount();
		// One slot per INPROCESS row; the array is empty, not null, when nothing matches.
		MsgTextEntity[] arr = new MsgTextEntity[count];
		if (count > 0) {
			cursor.moveToFirst();
			
			String msg, msgType;
			MsgType type = null;
			Status status;
			MsgTextEntity entity = null;
			for (int i = 0; i < count; i++) {
				entity = new MsgTextEntity();
				try {
				// Status text that is not a Status name throws here, and the catch below leaves
				// that entity with id 0 and null fields but still stores it in the array.
				status = Status.valueOf(Status.class, cursor.getString(2));
				msg = cursor.getString(1);
				String[] fields = msg.split(Pattern.quote("@^"));
					// ERROR is the type used when the text has no field 1.
					msgType = MsgType.ERROR.toString();
					try {
						msgType = fields[1];
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					type = MsgType.getEnumFromValue(msgType);
				
					entity.id = cursor.getLong(0);
					entity.msg = msg;
					entity.status = status;
					entity.type = type;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
					
				arr[i] = entity;
				cursor.moveToNext();
			}
		}
		cursor.close();
		Log.d(TAG, "getOutgoingMessages : " + count);
		return arr;
	}
	
	/**
	 * Get up to 100 outgoing msgs that have a batch id set, newest first
	 * @param context
	 * @return
	 */
	public static synchronized MsgTextEntity[] getOutgoingMsgs(Context context) {
		Log.d(TAG, "inside getOutgoingMessages");
		DBAdapter_MetadataLib db_MetadataLib = DBAdapter_MetadataLib.getInstance(context);
		db_MetadataLib.open();
		// the bare column name as where clause matches rows whose batch id is non-null and non-zero
		StringBuffer where = new StringBuffer();;
		where.append(MSGS_TBL.MSG_BATCH_ID);
		// The limit "100" caps the rows read; unlike the overload above, no exception is caught,
		// so a bad status or a short text ends the whole read after the cursor is closed.
		Cursor cursor = db_MetadataLib.getDB().query(MSGS_TBL.TABLE_NAME, new String[] {MSGS_TBL.MSG_ID, MSGS_TBL.MSG_TXT, MSGS_TBL.MSG_STATUS},
				where.toString(), null, null, null, MSGS_TBL.MSG_ID + " desc", "100");
		int count = cursor.getCount();
		MsgTextEntity[] arr = new MsgTextEntity[count];
		try {
			if (count > 0) {
				cursor.moveToFirst();
			
				String msg, msgType, handlerId, transType;
				MsgType type;
				Status status;
				for (int i = 0; i < count; i++) {
					status = Status.valueOf(Status.class, cursor.getString(2));
					msg = cursor.getString(1);
					String[] fields = msg.split(Pattern.quote("@^"));
					msgType = fields[1];
					handlerId = fields[2];
					transType = fields[3];
					type = MsgType.getEnumFromValue(msgType);
				
					arr[i] = new MsgTextEntity(cursor.getLong(0), msg, status, type);
					cursor.moveToNext();
				}
			}
		} finally {
			cursor.close();
		}
		Log.d(TAG, "getOutgoingMessages : " + count);
		return arr;
	}
}

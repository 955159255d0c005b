/*
 * Static, synchronized write helpers for the settings and messages tables, each returning the row
 * count from SQLiteDatabase.update. Settings are matched by enum name, so updating a setting that
 * has never been read or inserted changes nothing and returns 0. Outgoing messages move into a
 * batch by status: every row whose status is in the given set becomes INPROCESS with the batch id,
 * which is what the INPROCESS reader in SelectQueries selects. Single messages are then updated by
 * id.
 */
package com.synenix.metadatainfo.queries;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.synenix.metadatainfo.db.DBAdapter_MetadataLib;
import com.synenix.metadatainfo.enums.Settings;
import com.synenix.metadatainfo.enums.Status;
import com.synenix.metadatainfo.tables.MSGS_TBL;
import com.synenix.metadatainfo.tables.SETTINGS_TBL;

public class UpdateQueries {
	private static final String TAG = "UpdateQueries";

	private UpdateQueries() {
	}

	/**
	 * Update the settings
	 * @param context
	 * @param setting
	 * @param value
	 * @return
	 */
	public static synchronized long updateSetting(Context context, Settings setting,
			String value) {
		DBAdapter_MetadataLib db_MetadataLib = DBAdapter_MetadataLib.getInstance(context);
		db_MetadataLib.open();
		ContentValues values = new ContentValues();
		values.put(SETTINGS_TBL.STB_STNGS_VAL, value);
		StringBuffer whereClause = new StringBuffer();
		whereClause.append(SETTINGS_TBL.STB_STNGS_NM).append(" = '").append(
				setting).append("'");
		return db_MetadataLib.getDB().update(SETTINGS_TBL.TABLE_NAME, values,
				whereClause.toString(), null);
	}
	

	/**
	 * updates the Outgoing batch message batch id
	 * @param context
	 * @param batchId
	 * @param statusValues
	 * @return
	 */
	public static synchronized long updateOutgoingMsgBatchId(Context context, long batchId, 
			Status statusValues[]) {
		Log.d(TAG, "updateOutgoingMsgBatchId: batchId=" + batchId + "; status[]=" + statusValues);
		// Builds an IN list; for example, two statuses A and B give "MSG_STATUS in ('A', 'B')".
		// The substring drops the final ", ", so statusValues must hold at least one element.
		String where = MSGS_TBL.MSG_STATUS + " in (";
		for (int i=0; i < statusValues.length; i++) {
			where += "'" + statusValues[i].toString() + "', ";
		}
		where = where.substring(0, where.length() - 2) + ")";
		Log.d(TAG, "updateOutgoingMsgBatchId: where clause=" + where);
		DBAdapter_MetadataLib db_MetadataLib = DBAdapter_MetadataLib.getInstance(context);
		db_MetadataLib.open();
		ContentValues values = new ContentValues();
		// Status and batch id are written in one update, so each matched row changes both at once.
		values.put(MSGS_TBL.MSG_STATUS, Status.INPROCESS.toString());
		values.put(MSGS_TBL.MSG_BATCH_ID, batchId);
		long retVal = db_MetadataLib.getDB().update(MSGS_TBL.TABLE_NAME, values,
				where, null);
		Log.d(TAG, "updateOutgoingMsgBatchId: retVal=" + retVal);
		return retVal;
	}

	/**
	 * updates the Outgoing msg status based on msgId
	 * @param context
	 * @param msgId
	 * @param status
	 * @return
	 */
	public static synchronized long updateOutgoingMsgStatus(Context context, long msgId,
			Status status) {
		Log.d(TAG, "inside updateOutgoingMsgStatus: msgId=" + msgId + "; status=" + status);
		String where;
		DBAdapter_MetadataLib db_MetadataLib = DBAdapter_MetadataLib.getInstance(context);
		db_MetadataLib.open();
		ContentValues values = new ContentValues();
		values.put(MSGS_TBL.MSG_STATUS, status.toString());
		where = MSGS_TBL.MSG_ID + " = ?";
		return db_MetadataLib.getDB().update(MSGS_TBL.TABLE_NAME,
				values, where, new String[] { msgId + "" });
	}

}

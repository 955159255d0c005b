/*
 * Rewrites existing rows in the app's SQLite tables for settings, start-day records, villages,
 * camp sites and metadata. Each method gets the shared DBAdapter from getInstance and calls open
 * on it. It then issues one update through getDB, keyed by a single column, and returns that
 * update's result widened to long. Column names come from the table classes' static fields, and
 * the two JSON-based methods copy JSON keys onto matching columns. Callers need no prior open
 * call, because every method opens the adapter itself.
 */
package com.jaltara.gavi.queries;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.jaltara.gavi.Settings;
import com.jaltara.gavi.db.DBAdapter;
import com.jaltara.gavi.logreports.Logger;
import com.jaltara.gavi.tables.CAMP_SITE_DATA_TBL;
import com.jaltara.gavi.tables.METADATA_TBL;
import com.jaltara.gavi.tables.SETTINGS_TBL;
import com.jaltara.gavi.tables.STARTDAY_TBL;
import com.jaltara.gavi.tables.VILLAGE_TBL;

import org.json.JSONObject;

public class UpdateQueries
{
	private static final String	TAG	= UpdateQueries.class.getSimpleName();
	
	/**
	 * A private constructor keeps this class to its static methods.
	 */
	private UpdateQueries()
	{
	
	}
	
	/**
	 * Writes value into the settings row whose name column equals settingsName's string form,
	 * which is placed in single quotes inside the WHERE text. For example, a name that prints as X
	 * gives the condition "<name column> = 'X'". With Android's SQLiteDatabase the result is the
	 * count of rows changed, so 0 means no row had that name and nothing was added.
	 */
	public static synchronized long updateSetting(Context context, Settings settingsName, String value)
	{
		
		Logger.d(TAG, "updateSetting Name = " + settingsName + "Value = " + value);
		
		DBAdapter dobj = DBAdapter.getInstance(context);
		dobj.open();
		
		ContentValues val = new ContentValues();
		
		val.put(SETTINGS_TBL.STB_STNGS_VAL, value);
		
		StringBuffer condition = new StringBuffer();
		condition.append(SETTINGS_TBL.STB_STNGS_NM).append(" = '").append(settingsName).append("'");
		
		long retVal = dobj.getDB().update(SETTINGS_TBL.TABLE_NAME, val, condition.toString(), null);
		
		Logger.d(TAG, " updateSetting retVal = " + retVal);
		
		return retVal;
	}
	
	/**
	 * Applies the caller's ContentValues to the start-day row whose START_ID matches startID, and
	 * only the columns present in contentvalues change. startID is bound through the ?
	 * placeholder, so it goes in as an argument rather than as SQL text. This method is static
	 * synchronized like several others here, so those calls lock on UpdateQueries.class and run
	 * one at a time; updateVillage and updateCampSiteDataList take no lock.
	 */
	public static synchronized long updateStartDayTBL(Context context, ContentValues contentvalues, String startID)
	{
		Logger.d(TAG, "updateStartDayTBL=" + startID);
		DBAdapter dobj = DBAdapter.getInstance(context);
		dobj.open();
		long retVal = dobj.getDB().update(STARTDAY_TBL.TABLE_NAME, contentvalues, STARTDAY_TBL.START_ID + " = ?",
				new String[] { startID });
		Logger.d(TAG, "retVal=" + retVal);
		return retVal;
	}
	
	/**
	 * Changes only the STATUS column of one start-day row. The int key is appended directly, so
	 * startID 7 with status "2" gives the condition START_ID = 7.
	 */
	public static synchronized long updateStartDayStatus(Context context, int startID, String status)
	{
		DBAdapter dobj = DBAdapter.getInstance(context);
		dobj.open();
		
		ContentValues val = new ContentValues();
		
		val.put(STARTDAY_TBL.STATUS, status);
		
		StringBuffer condition = new StringBuffer();
		condition.append(STARTDAY_TBL.START_ID).append(" = ").append(startID);
		
		long retVal = dobj.getDB().update(STARTDAY_TBL.TABLE_NAME, val, condition.toString(), null);
		
		Logger.d(TAG, "retVal=" + retVal);
		
		return retVal;
	}
	
	/**
	 * Overwrites six village columns of the row whose VILLAGE_ID equals id, reading each value
	 * from villageJson by key. Because optString falls back to "", a key missing from the JSON
	 * blanks its column instead of leaving it as it was. The row key comes only from the id
	 * argument.
	 */
	public static long updateVillage(Context context, JSONObject villageJson, int id)
	{
		Logger.d(TAG, "insertVillage jsonObject = " + villageJson);
		
		DBAdapter dobj = DBAdapter.getInstance(context);
		dobj.open();
		
		// Starts at -1, so if anything in the try block throws, -1 is the value returned.
		long retval = -1;
		
		try
		{
			ContentValues val = new ContentValues();
			
			val.put(VILLAGE_TBL.VILLAGE, villageJson.optString("village", ""));
			val.put(VILLAGE_TBL.LOC_CODE, villageJson.optString("loc_code", ""));
			val.put(VILLAGE_TBL.DISTRICT, villageJson.optString("district", ""));
			val.put(VILLAGE_TBL.CLUSTER, villageJson.optString("cluster", ""));
			val.put(VILLAGE_TBL.STATE_ID, villageJson.optString("state_id", ""));
			val.put(VILLAGE_TBL.SUB_DISTRICT, villageJson.optString("sub_district", ""));
			StringBuffer condition = new StringBuffer();
			condition.append(VILLAGE_TBL.VILLAGE_ID).append(" = ").append(id);
			
			retval = dobj.getDB().update(VILLAGE_TBL.TABLE_NAME, val, condition.toString(), null);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
			e.printStackTrace();
		}
		
		Logger.d(TAG, "insertVillage retval=" + retval);
		return retval;
	}
	
	/**
	 * Overwrites every camp-site column except ID in the row whose ID equals id, and missing keys
	 * become "". Columns declared integer, such as WIDTH or STATUS, still receive strings.
	 * SQLite's integer affinity stores "120" as 120 but keeps "" as text. The method returns -1 if
	 * building the values or the update throws.
	 */
	public static long updateCampSiteDataList(Context context, JSONObject csd, int id)
	{
		
		Logger.d(TAG, "insertVillage jsonObject = " + csd);
		
		DBAdapter dobj = DBAdapter.getInstance(context);
		dobj.open();
		
		long retval = -1;
		
		try
		{
			ContentValues val = new ContentValues();
			
			val.put(CAMP_SITE_DATA_TBL.ZONE, csd.optString("zone", ""));
			val.put(CAMP_SITE_DATA_TBL.STATE, csd.optString("state", ""));
			val.put(CAMP_SITE_DATA_TBL.CITY, csd.optString("city", ""));
			val.put(CAMP_SITE_DATA_TBL.CAMPAIGN, csd.optString("campaign", ""));
			val.put(CAMP_SITE_DATA_TBL.LOCATION, csd.optString("location", ""));
			val.put(CAMP_SITE_DATA_TBL.SUB_LOCATION, csd.optString("sub_location", ""));
			val.put(CAMP_SITE_DATA_TBL.LATITUDE, csd.optString("latitude", ""));
			val.put(CAMP_SITE_DATA_TBL.LONGITUDE, csd.optString("longitude", ""));
			val.put(CAMP_SITE_DATA_TBL.MEDIA_TYPE, csd.optString("media_type", ""));
			val.put(CAMP_SITE_DATA_TBL.WIDTH, csd.optString("width", ""));
			val.put(CAMP_SITE_DATA_TBL.HEIGHT, csd.optString("height", ""));
			val.put(CAMP_SITE_DATA_TBL.MONITORED_BY, csd.optString("monitored_by", ""));
			val.put(CAMP_SITE_DATA_TBL.VENDOR, csd.optString("vendor", ""));
			val.put(CAMP_SITE_DATA_TBL.LIGHTING_TYPE, csd.optString("lighting_type", ""));
			val.put(CAMP_SITE_DATA_TBL.MEDIA_OWNER, csd.optString("media_owner", ""));
			val.put(CAMP_SITE_DATA_TBL.VISUAL_DESCRIPTION, csd.optString("visual_description", ""));
			val.put(CAMP_SITE_DATA_TBL.STATUS, csd.optString("status", ""));
			val.put(CAMP_SITE_DATA_TBL.TYPE, csd.optString("type", ""));
			val.put(CAMP_SITE_DATA_TBL.DISTANCE, csd.optString("distance", ""));
			val.put(CAMP_SITE_DATA_TBL.START_DATE, csd.optString("start_date", ""));
			val.put(CAMP_SITE_DATA_TBL.END_DATE, csd.optString("end_date", ""));
			val.put(CAMP_SITE_DATA_TBL.SITE_DURATION, csd.optString("site_duration", ""));
			val.put(CAMP_SITE_DATA_TBL.BUFFER, csd.optString("buffer", ""));
			val.put(CAMP_SITE_DATA_TBL.FIELD_1, csd.optString("field_1", ""));
			val.put(CAMP_SITE_DATA_TBL.FIELD_2, csd.optString("field_2", ""));
			val.put(CAMP_SITE_DATA_TBL.FIELD_3, csd.optString("field_3", ""));
			val.put(CAMP_SITE_DATA_TBL.FIELD_4, csd.optString("field_4", ""));
			val.put(CAMP_SITE_DATA_TBL.FIELD_5, csd.optString("field_5", ""));
			val.put(CAMP_SITE_DATA_TBL.VILLAGE_ID, csd.optString("village_id", ""));
			val.put(CAMP_SITE_DATA_TBL.DEVICE_ID, csd.optString("device_id", ""));
			val.put(CAMP_SITE_DATA_TBL.CREATED, csd.optString("created", ""));
			val.put(CAMP_SITE_DATA_TBL.CREATED_BY, csd.optString("created_by", ""));
			val.put(CAMP_SITE_DATA_TBL.UPDATED, csd.optString("updated", ""));
			val.put(CAMP_SITE_DATA_TBL.UPDATED_BY, csd.optString("updated_by", ""));
			
			StringBuffer condition = new StringBuffer();
			condition.append(CAMP_SITE_DATA_TBL.ID).append(" = ").append(id);
			
			retval = dobj.getDB().update(CAMP_SITE_DATA_TBL.TABLE_NAME, val, condition.toString(), null);
		}
		
		catch (Exception e)
		{
			retval = -1;
			e.printStackTrace();
		}
		
		Logger.d(TAG, "insertVillage retval=" + retval);
		return retval;
	}
	
	/**
	 * Uses the updateStartDayTBL pattern on METADATA and matches the ID column against startID
	 * bound as a string. SQLite's numeric affinity on ID lets the text "5" match the key 5.
	 */
	public static synchronized long updateMetaDataTBL(Context context, ContentValues contentvalues, String startID)
	{
		Log.d(TAG, "updateMetaDataTBL=" + startID);
		DBAdapter dobj = DBAdapter.getInstance(context);
		dobj.open();
		long retVal = dobj.getDB().update(METADATA_TBL.TABLE_NAME, contentvalues, METADATA_TBL.ID + " = ?",
				new String[] { startID });
		Log.d(TAG, "retVal=" + retVal);
		return retVal;
	}
	
	/**
	 * Runs the same update as updateStartDayTBL: it writes to STARTDAY_TBL by START_ID.
	 */
	public static synchronized long updateDataTBL(Context context, ContentValues contentvalues, String startID)
	{
		Logger.d(TAG, "updateDataTBL=" + startID);
		DBAdapter dobj = DBAdapter.getInstance(context);
		dobj.open();
		long retVal = dobj.getDB().update(STARTDAY_TBL.TABLE_NAME, contentvalues, STARTDAY_TBL.START_ID + " = ?",
				new String[] { startID });
		Logger.d(TAG, "retVal=" + retVal);
		return retVal;
	}
	
}

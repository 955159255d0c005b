/*
 * Defines the camp-site table. Static fields hold the table and column names, and TBL_CREATE and
 * TBL_DROP are built from them once, when the class initializes. Other code reads the column
 * fields to name ContentValues keys and WHERE columns, as updateCampSiteDataList does. Callers run
 * the SQL from createTable or dropTable to build or remove the table.
 */
package com.jaltara.gavi.tables;

public class CAMP_SITE_DATA_TBL
{
	public static String	TABLE_NAME			= "CAMP_SITE_DATA_TBL";
	public static String	ID					= "ID";
	public static String	ZONE				= "ZONE";
	public static String	STATE				= "STATE";
	public static String	CITY				= "CITY";
	public static String	CAMPAIGN			= "CAMPAIGN";
	public static String	LOCATION			= "LOCATION";
	public static String	SUB_LOCATION		= "SUB_LOCATION";
	public static String	LATITUDE			= "LATITUDE";
	public static String	LONGITUDE			= "LONGITUDE";
	public static String	MEDIA_TYPE			= "MEDIA_TYPE";
	public static String	WIDTH				= "WIDTH";
	public static String	HEIGHT				= "HEIGHT";
	public static String	MONITORED_BY		= "MONITORED_BY";
	public static String	VENDOR				= "VENDOR";
	public static String	LIGHTING_TYPE		= "LIGHTING_TYPE";
	public static String	MEDIA_OWNER			= "MEDIA_OWNER";
	public static String	VISUAL_DESCRIPTION	= "VISUAL_DESCRIPTION";
	public static String	STATUS				= "STATUS";
	public static String	TYPE				= "TYPE";
	public static String	DISTANCE			= "DISTANCE";
	public static String	FIELD_1				= "FIELD_1";
	public static String	FIELD_2				= "FIELD_2";
	public static String	FIELD_3				= "FIELD_3";
	public static String	FIELD_4				= "FIELD_4";
	public static String	FIELD_5				= "FIELD_5";
	public static String	VILLAGE_ID			= "VILLAGE_ID";
	public static String	DEVICE_ID			= "DEVICE_ID";
	public static String	CREATED				= "CREATED";
	public static String	CREATED_BY			= "CREATED_BY";
	public static String	UPDATED				= "UPDATED";
	public static String	UPDATED_BY			= "UPDATED_BY";
	public static String	START_DATE			= "START_DATE";
	public static String	END_DATE			= "END_DATE";
	public static String	SITE_DURATION		= "SITE_DURATION";
	public static String	BUFFER				= "BUFFER";
	
	/**
	 * Assembled at class initialization from the column fields above. Those fields must be
	 * declared first, since a static initializer cannot read a later field by its simple name, and
	 * reassigning one afterwards would not change this text. ID is INTEGER PRIMARY KEY, so it
	 * aliases SQLite's rowid, and an insert without an ID gets one assigned. WIDTH, HEIGHT, STATUS
	 * and the other integer columns take numeric affinity, while the dates and coordinates stay
	 * text.
	 */
	private static final String TBL_CREATE = "create table if not exists " + TABLE_NAME + " ("
												+ ID + " integer primary key,"
												+ ZONE + " text,"
												+ STATE + " text,"
												+ CITY + " text,"
												+ CAMPAIGN + " text,"
												+ LOCATION + " text,"
												+ SUB_LOCATION + " text,"
												+ LATITUDE + " text,"
												+ LONGITUDE + " text,"
												+ MEDIA_TYPE + " text,"
												+ WIDTH + " integer,"
												+ HEIGHT + " integer,"
												+ MONITORED_BY + " text,"
												+ VENDOR + " text,"
												+ LIGHTING_TYPE + " text,"
												+ MEDIA_OWNER + " text,"
												+ VISUAL_DESCRIPTION + " text,"
												+ STATUS + " integer,"
												+ TYPE + " text,"
												+ DISTANCE + " text,"
												+ FIELD_1 + " text,"
												+ FIELD_2 + " text,"
												+ FIELD_3 + " text,"
												+ FIELD_4 + " integer,"
												+ FIELD_5 + " integer,"
												+ VILLAGE_ID + " integer,"
												+ DEVICE_ID + " text,"
												+ CREATED + " integer,"
												+ CREATED_BY + " integer,"
												+ UPDATED + " integer,"
												+ UPDATED_BY + " integer,"
												+ START_DATE + " text,"
												+ END_DATE + " text,"
												+ SITE_DURATION + " text,"
												+ BUFFER + " text"
												+ ")";
	
	/**
	 * IF EXISTS makes the drop do nothing when the table is absent, so it can run before
	 * createTable's SQL in a rebuild.
	 */
	private static final String													TBL_DROP	= "DROP TABLE IF EXISTS "
																							+ TABLE_NAME;
	
	private CAMP_SITE_DATA_TBL()
	{
	
	}
	
	/**
	 * Because of IF NOT EXISTS, running this SQL against an existing table leaves the table and
	 * its rows as they are.
	 */
	public static String createTable()
	{
		return TBL_CREATE;
	}
	
	public static String dropTable()
	{
		return TBL_DROP;
	}
}

/*
 * Describes STARTDAY_TBL: static fields name the table and its columns, and a StringBuffer chain
 * turns them into the create statement once, when the class initializes. The start-day methods in
 * UpdateQueries key their updates on START_ID. Callers run the SQL from createTable and dropTable
 * to build or remove the table.
 */
package com.jaltara.gavi.tables;

public class STARTDAY_TBL
{
	public static String	TABLE_NAME			= "STARTDAY_TBL";
	public static String	START_ID			= "START_ID";
	public static String	IMAGE_PATH			= "IMAGE_PATH";
	public static String	START_DATE			= "START_DATE";
	public static String	DATE_ID				= "DATE_ID";
	public static String	REMARKS				= "REMARKS";
	public static String	LATITUDE			= "LATITUDE";
	public static String	LONGITUDE			= "LONGITUDE";
	public static String	IMAGE_PATH_TWO		= "IMAGE_PATH_TWO";
	public static String	ACCURACY			= "ACCURACY";
	public static String	STATUS				= "STATUS";
	public static String	STARTDAY			= "STARTDAY";
	public static String	REFERENCE_ID		= "REFERENCE_ID";
	public static String	DEVICE_ID			= "DEVICE_ID";
	public static String	CREATED				= "CREATED";
	public static String	TYPE				= "TYPE";
	public static String	VERSION_ID			= "VERSION_ID";
	public static String	DISTANCE			= "DISTANCE";
	public static String	REJECT_REASON		= "REJECT_REASON";
	public static String	REJECT_REMARK		= "REJECT_REMARK";
	public static String	FIELD1				= "FIELD1";
	public static String	FIELD2				= "FIELD2";
	public static String	FIELD3				= "FIELD3";
	public static String	FIELD4				= "FIELD4";
	public static String	FIELD5				= "FIELD5";
	public static String	SITE_ISSUE			= "SITE_ISSUE";
	public static String	COLOR_FLAG			= "COLOR_FLAG";
	
	/**
	 * Each column name is appended with its SQL type, so the table's column order follows these
	 * appends rather than the field order above; IMAGE_PATH_TWO, for instance, comes second.
	 * START_ID is an autoincrement integer key, so new rows get keys above any key used before.
	 * Besides START_ID, only START_DATE, REFERENCE_ID, CREATED, VERSION_ID, FIELD4, FIELD5 and
	 * COLOR_FLAG are integer, and the rest are text. Every field used here must be declared above
	 * this initializer.
	 */
	private static final String STARTDAY_TBL_CREATE =
	new StringBuffer()
																.append("create table if not exists ")
																.append(TABLE_NAME)
																.append(" ( ")
																.append(START_ID)
																.append(" integer primary key autoincrement, ")
																.append(IMAGE_PATH).append(" text,")
																.append(IMAGE_PATH_TWO).append(" text,")
																.append(START_DATE).append(" integer,")
																.append(REMARKS).append(" text,")
																.append(LATITUDE).append(" text,")
																.append(LONGITUDE).append(" text,")
																.append(ACCURACY).append(" text,")
																.append(STATUS).append(" text,")
																.append(STARTDAY).append(" text,")
																.append(DEVICE_ID).append(" text,")
																.append(DATE_ID).append(" text,")
																.append(REFERENCE_ID).append(" integer,")
																.append(CREATED).append(" integer,")
																.append(TYPE).append(" text,")
																.append(VERSION_ID).append(" integer,")
																.append(DISTANCE).append(" text,")
																.append(REJECT_REASON).append(" text,")
																.append(REJECT_REMARK).append(" text,")
																.append(FIELD1).append(" text,")
																.append(FIELD2).append(" text,")
																.append(FIELD3).append(" text,")
																.append(FIELD4).append(" integer,")
																.append(FIELD5).append(" integer,")
																.append(SITE_ISSUE).append(" text,")
																.append(COLOR_FLAG).append(" integer")
																.append(");").toString();
	/**
	 * Removes the table if it is present and does nothing otherwise.
	 */
	private static final String	STARTDAY_TBL_DROP	= "DROP TABLE IF EXISTS "
									+ TABLE_NAME;
	
	private STARTDAY_TBL()
	{
	
	}
	
	public static String createTable()
	{
		return STARTDAY_TBL_CREATE;
	}
	
	public static String dropTable()
	{
		return STARTDAY_TBL_DROP;
	}
}

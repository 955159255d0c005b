/*
 * Describes the METADATA table through its column-name fields, its create and drop SQL and the
 * accessors that return them; updateMetaDataTBL keys its update on ID.
 */
package com.jaltara.gavi.tables;

public class METADATA_TBL
{
	
	public static String	TABLE_NAME	= "METADATA";
													
	public static String	ID			= "ID";
	public static String	TAG			= "TAG";
	public static String	DATA_ID		= "DATA_ID";
	public static String	PATH		= "PATH";
	public static String	LAT			= "LAT";
	public static String	LNG			= "LNG";
	public static String	ACCURACY	= "ACCURACY";
	public static String	CREATED		= "CREATED";
	public static String	STATUS		= "STATUS";
	public static String	DATA_SERVER_ID	= "DATA_SERVER_ID";
	public static String	VIEWID			= "VIEWID";
	
	/**
	 * ID uses AUTOINCREMENT, so SQLite never reuses the key of a deleted row and records the
	 * highest key in sqlite_sequence. DATA_SERVER_ID and VIEWID are the only other integer
	 * columns.
	 */
	private static final String	TBL_CREATE	=
	"create table if not exists "
							+ TABLE_NAME + " ("
							+ ID + " integer primary key AUTOINCREMENT NOT NULL,"
							+ TAG + " text,"
							+ DATA_ID + " text,"
							+ PATH + " text,"
							+ LAT + " text,"
							+ LNG + " text,"
							+ ACCURACY + " text,"
							+ CREATED + " text,"
							+ STATUS + " text,"
							+ DATA_SERVER_ID + " integer,"
							+ VIEWID + " integer"

							+ ")";

	private static final String	TBL_DROP	= "DROP TABLE IF EXISTS "
							+ TABLE_NAME;
	
	private METADATA_TBL()
	{
	
	}
	
	public static String dropTable()
	{
		return TBL_DROP;
	}
	
	public static String createTable()
	{
		return TBL_CREATE;
	}
}

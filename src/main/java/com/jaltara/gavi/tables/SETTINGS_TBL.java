/*
 * Builds the SQL for a key-value settings table. The name column is the primary key, so each
 * setting has at most one row. Both statements use IF EXISTS or IF NOT EXISTS, so running either
 * one again makes no further change.
 */
package com.jaltara.gavi.tables;

/**
 * Names of the settings table and its columns, plus its create and drop SQL.
 */
public class SETTINGS_TBL
{
	public static String	TABLE_NAME		= "SETTINGS_TBL";
	public static String	STB_STNGS_NM	= "STB_STNGS_NM";
	public static String	STB_STNGS_VAL	= "STB_STNGS_VAL";

	private static final String	SETTINGS_TBL_CREATE	= new StringBuffer()
															.append("create table if not exists ")
															.append(TABLE_NAME)
															.append(" ( ")
															.append(STB_STNGS_NM).append(" text primary key , ")
															.append(STB_STNGS_VAL).append(" text")
															.append(") ;").toString();

	private static final String	SETTINGS_TBL_DROP	= "DROP TABLE IF EXISTS "
															+ TABLE_NAME;

	private SETTINGS_TBL()
	{

	}

	public static String createTable()
	{
		return SETTINGS_TBL_CREATE;
	}

	public static String dropTable()
	{
		return SETTINGS_TBL_DROP;
	}
}

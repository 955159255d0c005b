/*
 * Describes VILLAGE_TBL, whose VILLAGE_ID key is the column updateVillage matches. The create and
 * drop SQL are built once from the column fields and returned by createTable and dropTable.
 */
package com.jaltara.gavi.tables;

public class VILLAGE_TBL
{
	public static String	TABLE_NAME		= "VILLAGE_TBL";
	public static String	VILLAGE_ID		= "VILLAGE_ID";
	public static String	VILLAGE			= "VILLAGE";
	public static String	LOC_CODE		= "LOC_CODE";
	public static String	DISTRICT		= "DISTRICT";
	public static String	CLUSTER			= "CLUSTER";
	public static String	STATE_ID		= "STATE_ID";
	public static String	SUB_DISTRICT	= "SUB_DISTRICT";
	
	/**
	 * VILLAGE_ID is a plain integer primary key without AUTOINCREMENT, so when SQLite assigns an
	 * id it may reuse the id of a deleted highest row. STATE_ID is declared integer, but
	 * updateVillage writes it as text, which SQLite converts when it looks numeric.
	 */
	private static final String	VILLAGE_TBL_CREATE	= new StringBuffer()
															.append("create table if not exists ")
															.append(TABLE_NAME)
															.append(" ( ")
															.append(VILLAGE_ID).append(" integer primary key , ")
															.append(VILLAGE).append(" text, ")
															.append(STATE_ID).append(" integer, ")
															.append(DISTRICT).append(" text, ")
															.append(CLUSTER).append(" text,")
															.append(SUB_DISTRICT).append(" text, ")
															.append(LOC_CODE).append(" text")
															.append(") ;").toString();
	
	private static final String	VILLAGE_TBL_DROP	= "DROP TABLE IF EXISTS "
															+ TABLE_NAME;

	private VILLAGE_TBL()
	{
	
	}
	
	public static String createTable()
	{
		return VILLAGE_TBL_CREATE;
	}
	
	public static String dropTable()
	{
		return VILLAGE_TBL_DROP;
	}
}

/*
 * Holds the messages table's name, its column names and its create and drop statements as strings
 * for the database helper.
 */
package com.synenix.metadatainfo.tables;

public class MSGS_TBL {
	private MSGS_TBL() {
		
	}
	
	public static String TABLE_NAME;
	static {
		MSGS_TBL.TABLE_NAME = "MSGS_TBL";
	}
	
	public static String MSG_ID;
	static {
		MSGS_TBL.MSG_ID = "MSG_ID";
	}
	
	public static String MSG_TXT;
	static {
		MSGS_TBL.MSG_TXT = "MSG_TXT";
	}
	
	public static String MSG_BATCH_ID;
	static {
		MSGS_TBL.MSG_BATCH_ID = "MSG_BATCH_ID";
	}

	public static String MSG_STATUS;
	static {
		MSGS_TBL.MSG_STATUS = "MSG_STATUS";
	}

	/**
	 * Static initializers run in textual order, so the names above are already set here; moving
	 * this block earlier would write "null" into the statement.
	 */
	private static final String TBL_CREATE;
	static {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("create table ").append(TABLE_NAME).append(" ( ");
		stringBuffer.append(MSG_ID).append(" numeric primary key , ");
		stringBuffer.append(MSG_TXT).append(" text not null, ");
		// The batch id may be null, and the bare-column where clause in SelectQueries skips rows
		// where it is null or zero.
		stringBuffer.append(MSG_BATCH_ID).append(" numeric, ");
		stringBuffer.append(MSG_STATUS).append(" text not null");
		stringBuffer.append(");");
		TBL_CREATE = stringBuffer.toString();
	}

	/**
	 * Get the create query to create messages table
	 * @return
	 */	
	
	public static String createTable() {
		return TBL_CREATE;
	}
	
	/**
	 *  drop query to drop the messages table
	 */	
	private static final String TBL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * returns the drop query string
	 * @return
	 */	
	
	public static String dropTable() {
		return TBL_DROP;
	}

}

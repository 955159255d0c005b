/*
 * Holds the SQLite table and column names for stored notifications, plus prebuilt CREATE and DROP
 * statements that callers run themselves, typically dropping and then recreating to rebuild the
 * table.
 */
package com.synenix.droidnotifications.tables;

public class NOTIFICATION_TBL {

    public static String TABLE_NAME = "NOTIFICATION_TBL";
    public static String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static String NOTIFICATION_JSON = "NOTIFICATION_JSON";
    public static String SERVER_ID = "SERVER_ID";
    public static String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static String SHOW_FLAG = "SHOW_FLAG";
    public static String READ_FLAG = "READ_FLAG";
    public static String SYNC_STATUS = "SYNC_STATUS";
    public static String READ_TIMESTAMP = "READ_TIMESTAMP";
    public static String RECEIVED_TIMESTAMP = "RECEIVED_TIMESTAMP";

    /**
     * SERVER_ID is not null and unique, so inserting a second row with an existing server id fails
     * the constraint; flags and timestamps are kept as text.
     */
    private static final String NOTIFICATION_TBL_CREATE =
            new StringBuffer()
                    .append("create table ")
                    .append(TABLE_NAME).append(" ( ")
                    .append(NOTIFICATION_ID).append(" integer primary key, ")//PK
                    .append(NOTIFICATION_JSON).append(" text,")
                    .append(READ_FLAG).append(" text,")
                    .append(SERVER_ID).append(" integer not null unique, ")//for uniqueness
                    .append(NOTIFICATION_TYPE).append(" text not null, ")
                    .append(SHOW_FLAG).append(" text, ")
                    .append(SYNC_STATUS).append(" text, ")

                    .append(READ_TIMESTAMP).append(" text, ")
                    .append(RECEIVED_TIMESTAMP).append(" text")
                    .append(");").toString();


    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    private static final String NOTIFICATION_TBL_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;


    /**
     * Only static members are used, so no instance is needed.
     */
    private NOTIFICATION_TBL() {

    }


    public static String createTable() {
        return NOTIFICATION_TBL_CREATE;
    }


    public static String dropTable() {
        return NOTIFICATION_TBL_DROP;
    }

}

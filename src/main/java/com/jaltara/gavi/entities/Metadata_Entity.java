/*
 * Mutable record for one piece of captured metadata, with a file path, position, accuracy,
 * creation value, status and server id. It is built either empty or through the full constructor,
 * and its fields are read and written directly.
 */
package com.jaltara.gavi.entities;

public class Metadata_Entity {

    public String ID;
    public int VIEWID;
    public String TAG;
    public String DATA_ID;
    public String PATH;
    public String LAT;
    public String LNG;
    public String ACCURACY;
    public String CREATED;
    public String STATUS;
    public String DATA_SERVER_ID;

    /**
     * Sets every field except ID, which stays null until a caller assigns it.
     */
    public Metadata_Entity(int VIEWID, String TAG, String DATA_ID, String PATH, String LAT, String LNG, String ACCURACY, String CREATED, String STATUS ,String DATA_SERVER_ID) {
        this.VIEWID = VIEWID;
        this.TAG = TAG;
        this.DATA_ID = DATA_ID;
        this.PATH = PATH;
        this.LAT = LAT;
        this.LNG = LNG;
        this.ACCURACY = ACCURACY;
        this.CREATED = CREATED;
        this.STATUS = STATUS;
        this.DATA_SERVER_ID = DATA_SERVER_ID;
    }

    /**
     * Leaves every field at its default: null for the strings and 0 for VIEWID.
     */
    public Metadata_Entity() {

    }

    @Override
    public String toString() {
        // VIEWID is not part of this string.
        return   "ID = "+ID+
                "TAG = "+TAG+
                " DATA_ID = "+DATA_ID+
                " PATH = "+PATH+
                " LAT = "+LAT+
                " LNG="+LNG+
                " ACCURACY =" + ACCURACY+
                "CREATED = "+CREATED+
                " STATUS = "+STATUS+
                " DATA_SERVER_ID = "+DATA_SERVER_ID
                ;
    }

}

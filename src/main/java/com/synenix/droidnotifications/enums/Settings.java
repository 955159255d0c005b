/*
 * Names the settings kept as rows of the settings table; toString gives the stored key, which
 * matches the constant name except USER_ID, stored as LOGIN.
 */
package com.synenix.droidnotifications.enums;

public enum Settings {
    LOGFILE("LOGFILE")
    , STORAGE_BASE_PATH("STORAGE_BASE_PATH")
    , DB_NAME("DB_NAME")
    , APP_NAME("APP_NAME")
    ,BASE_URL("BASE_URL")
    ,FIRST_NAME("FIRST_NAME")
    ,SESS_NAME_ID("SESS_NAME_ID")
    ,USER_ID("LOGIN"),
    APPTHEME("APPTHEME")
    , PASSWORD("PASSWORD");

    private final String text;

    Settings(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

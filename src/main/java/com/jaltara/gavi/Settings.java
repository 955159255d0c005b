/*
 * Defines a fixed set of setting keys, each bound to a text string that toString returns in place
 * of the constant's own name.
 */
package com.jaltara.gavi;

public enum Settings {

    TOKEN       ("TOKEN"),
    SESS_NAME_ID("SESS_NAME_ID"),
    /**
     * This is the only constant whose text differs from its name: USER_ID.toString() gives
     * "LOGIN", so any code that uses the text sees LOGIN and not USER_ID.
     */
    USER_ID     ("LOGIN"),
    PASSWORD    ("PASSWORD"),
    STATE       ("STATE"),
    GALLERY     ("GALLERY"),
    DEVICE_ID   ("DEVICE_ID"),
    SUPPORT_CALL("SUPPORT_CALL"),

    FCM_TOKEN   ("FCM_TOKEN"),
    VILLAGE_ID  ("VILLAGE_ID"),
    TOWN        ("TOWN"),
    VILLAGE     ("VILLAGE"),
    CURRENT_VERSION("CURRENT_VERSION"),
    PRESENTATION("PRESENTATION"),

    MIN_APP_CODE("MIN_APP_CODE"),
    LATEST_APP_CODE("LATEST_APP_CODE"),
    ROUTINE_BACKUP_DONE("ROUTINE_BACKUP_DONE"),
    NOTIFICATION_CODE("NOTIFICATION_CODE"),
    USER_TYPE("USER_TYPE"),
    STATE_ID("STATE_ID"),
    CITY("CITY"),

    VIDEO_SETTINGS("VIDEO_SETTINGS"),
    VIDEO_SETTINGS_2("VIDEO_SETTINGS_2"),

    IS_OFFLINE_AVAIL("IS_OFFLINE_AVAIL"),
    SETTINGS_TASK_LAST_SYNC("SETTINGS_TASK_LAST_SYNC"),
    CAMPSITE_TASK_LAST_SYNC("CAMPSITE_TASK_LAST_SYNC"),

    EVIDENCES_TO_BE_COLLECTED("EVIDENCES_TO_BE_COLLECTED"),
    EVIDENCES_COLLECTED("EVIDENCES_COLLECTED"),
    MISSING_PHOTOS("MISSING_PHOTOS"),
    VENDOR_NAME ("VENDOR_NAME"),
    DISTANCE_NOTE ("DISTANCE_NOTE"),
    CAMPAIGN_LIST ("CAMPAIGN_LIST"),
    CITY_SELECTED ("CITY_SELECTED"),
    CAMPAIGN_SELECTED ("CAMPAIGN_SELECTED"),

    REUPLOAD_OF_PHOTOS ("REUPLOAD_OF_PHOTOS"),
    MAX_VERSION_ID("MAX_VERSION_ID"),
    URL_SHOW_IMAGES("URL_SHOW_IMAGES"),
    SITE_ISSUE("SITE_ISSUE"),
    IMG_WIDTH("IMG_WIDTH"),
    IMG_HEIGHT("IMG_HEIGHT");

    private final String text;

    Settings(String text){
        this.text = text;
    }

    @Override
    public String toString(){
        return text;
    }
}

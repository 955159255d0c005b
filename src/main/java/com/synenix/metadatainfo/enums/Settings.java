package com.synenix.metadatainfo.enums;

/**
 * Setting keys stored in the settings table by toString text.
 */
public enum Settings {
    /**
     * The text equals the constant's name and is used as the STB_STNGS_NM key.
     */
    DB_NAME("DB_NAME")
    , APP_NAME("APP_NAME");

    private final String text;

    Settings(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

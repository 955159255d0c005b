/*
 * Enumerates deep-link targets, each holding a lowercase text that toString returns in place of
 * the constant name.
 */
package com.synenix.droidnotifications.enums;

public enum Deeplinks {
    SUBSCRIBE("subscribe")
    ,PLANS("plans"),
    DASHBOARD("dashboard"),
    REGISTER("register"),
    MIVAC("mivac"),
    XFIT("xfit"),
    MIBKUP("mibkup");



    private final String text;

    Deeplinks(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

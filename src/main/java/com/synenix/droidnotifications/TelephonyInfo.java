/*
 * Reads the identifiers of slots 0 and 1 when getInstance builds a new object, and keeps them in
 * plain fields that the getters return.
 */
package com.synenix.droidnotifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device identifiers of the two SIM slots, read from the TelephonyManager (READ_PHONE_STATE).
 * A slot that cannot be read gives null.
 */
public class TelephonyInfo {

    private String imsiSIM1;
    private String imsiSIM2;

    private TelephonyInfo() {
    }

    /**
     * Each call queries the TelephonyManager again; no values are cached between instances.
     */
    public static TelephonyInfo getInstance(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyInfo telephonyInfo = new TelephonyInfo();
        telephonyInfo.imsiSIM1 = getDeviceIdBySlot(tm, 0);
        telephonyInfo.imsiSIM2 = getDeviceIdBySlot(tm, 1);
        return telephonyInfo;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getDeviceIdBySlot(TelephonyManager tm, int slot) {
        try {
            // From API 26 the IMEI call is used; older versions use getDeviceId with the slot
            // index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getImei(slot);
            }
            return tm.getDeviceId(slot);
        } catch (Exception e) {
            Logger.e("TelephonyInfo", e);
            return null;
        }
    }

    public String getImsiSIM1() {
        return imsiSIM1;
    }

    public String getImsiSIM2() {
        return imsiSIM2;
    }
}

package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * STAND-IN for Firebase Crashlytics, which no reachable registry serves. A crash-report service is
 * not rebuilt here: this keeps the calls the app makes (getInstance, log, recordException) and
 * writes them to logcat under the tag "Crashlytics".
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    /**
     * Never throws here, unlike Crashlytics without an initialized FirebaseApp.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
    }
}

package com.synenix.droidnotifications;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Context helpers of the notifications library.
 */
public class ContextCommons {

    private ContextCommons() {
    }

    /* Function to check if a network connection is available or being established */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online. With no active network netInfo is
        // null, which gives false.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}

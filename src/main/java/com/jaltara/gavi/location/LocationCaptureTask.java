package com.jaltara.gavi.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.jaltara.gavi.logreports.Logger;

/**
 * Takes the device's location fix from the LocationManager (GPS first, then network, then passive)
 * and hands latitude, longitude and accuracy to afterExecution on the UI thread. With no fix the
 * three values are empty.
 */
public abstract class LocationCaptureTask extends AsyncTask<Void, Void, Location> {
    private static final String TAG = LocationCaptureTask.class.getSimpleName();
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    /**
     * This stays -1 unless a provider gives a fix. It is written in the background and read in
     * onPostExecute.
     */
    private int index = -1;

    public LocationCaptureTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        preExecution();
    }

    /**
     * The caller must hold location permission. Without it, each provider's SecurityException is
     * caught and the result is no fix.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected Location doInBackground(Void... voids) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The PROVIDERS order sets both the preference and the meaning of index.
        for (int i = 0; i < PROVIDERS.length; i++) {
            try {
                // This returns only the last known fix, which may be old. No new fix is requested.
                Location location = lm.getLastKnownLocation(PROVIDERS[i]);
                if (location != null) {
                    index = i;
                    return location;
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Location location) {
        if (location == null) {
            // No fix gives empty strings rather than nulls.
            afterExecution("", "", "", index);
        } else {
            afterExecution(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                    String.valueOf(location.getAccuracy()), index);
        }
    }

    protected abstract void preExecution();

    /**
     * @param index the position of the provider that gave the fix (0 GPS, 1 network, 2 passive),
     *              -1 when there is none
     */
    protected abstract void afterExecution(String lat, String lon, String acc, int index);
}

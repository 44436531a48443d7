/*
 * Answers two yes-or-no questions from system services: whether a data connection is up, and
 * whether any location provider is switched on.
 */
package com.ellenix.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when a data connection is up.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, e.g. in airplane mode; a
        // network that is still connecting counts as no connection.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the GPS or the network location provider is enabled.
     */
    public static boolean checkGPSNetWork(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Tests only whether a provider is enabled, not whether a position fix is available yet.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}

/*
 * Reports whether the active network is connected, with false when no network is active at all.
 */
package com.zaldator.music2018;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check for the service's downloads and deletes. AudioCacheService.onCreate gives it the
 * app's Context.
 */
public class ConnectivityUtil {

    static Context context;

    public static boolean isConnected() {
        // context is static and must be set before the first call.
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

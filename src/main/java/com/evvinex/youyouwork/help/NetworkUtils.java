/*
 * Both checks go through getActiveNetworkInfo, which yields null when the connectivity service or
 * an active network is missing; each check treats null as false.
 */
package com.evvinex.youyouwork.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * State of the active network, and the system's network settings.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isConnected(Activity activity) {
        NetworkInfo info = getActiveNetworkInfo(activity);
        // Connected means data can flow now; available only means a connection is possible.
        return info != null && info.isConnected();
    }

    /**
     * True when there is an active network and it is available.
     */
    public static boolean isAvailable(Activity activity) {
        NetworkInfo info = getActiveNetworkInfo(activity);
        return info != null && info.isAvailable();
    }

    /**
     * Opens the system's wireless/network settings.
     */
    public static void openWirelessSettings(Activity activity) {
        // Started from the activity itself, so the settings screen opens in its task with no extra
        // intent flags.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}

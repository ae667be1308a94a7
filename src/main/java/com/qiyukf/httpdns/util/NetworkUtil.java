/*
 * Reads the active network from the ConnectivityManager of the context stored in GlobalConfig, so
 * GlobalConfig.init must run first. isNetworkConnected is true only when there is an active
 * network and it is connected.
 */
package com.qiyukf.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qiyukf.httpdns.GlobalConfig;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The active network's ConnectivityManager.TYPE_* value, "-1" without one.
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // The result is the TYPE_ value as a string: wifi gives "1", and no active network gives
        // "-1".
        return String.valueOf(info == null ? -1 : info.getType());
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) GlobalConfig.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}

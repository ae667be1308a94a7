package cn.jiguang.verifysdk.network;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Hears the outcome of ForceMobileUtils.forceMobileNetwork; the caller hands it in.
 */
public interface ConnectionCallback {

    /**
     * The cellular network is up. networkCallback is the handle unregisterNetworkCallback needs.
     */
    void onAvailable(Network network, String operator, ConnectivityManager.NetworkCallback networkCallback);

    void onLost(Network network);

    /**
     * Also gets networkCallback, so the caller can unregister the request after a failure.
     */
    void onError(int code, String msg, ConnectivityManager.NetworkCallback networkCallback);
}

/*
 * Asks the Android ConnectivityManager for a cellular network with internet access and reports the
 * outcome to a ConnectionCallback later, not on return. forceMobileNetwork hands straight to
 * requestMobileNetwork, which files a NetworkRequest and registers a system NetworkCallback. When
 * the system offers a matching network, the receiver gets the Network, the operator string and
 * that listener object, and a later loss of that network is forwarded through onLost. The operator
 * string plays no part in choosing the network; it is only passed back to the receiver.
 */
package cn.jiguang.verifysdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import java.lang.reflect.Method;

public class ForceMobileUtils {


    /**
     * The result arrives later through the callback, from requestMobileNetwork's listener.
     */
    public static void forceMobileNetwork(final Context context,
                                          final String operator,
                                          final ConnectionCallback callback) {
        Logger.debug("FroceMobileUtils", "forceAndWaiteMoblie");
        Logger.debug("FroceMobileUtils", "forceAndWaiteMoblie>=21");
        // This returns as soon as the request is registered and before any network is chosen, so
        // nothing is routed over cellular yet when it returns.
        requestMobileNetwork(context, operator, callback);
    }

    private static void enableHipriNetwork(final Context context, final String operator, final ConnectionCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            Logger.debug("FroceMobileUtils", "ConnectivityManager is null, cannot try to force a mobile connection");
            if (callback != null) {
                callback.onError(-1, "ConnectivityManager is null", null);
            }
            return;
        }
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        manager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                callback.onLost(network);
            }
        });
        int result = 0;
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
        NetworkInfo.State apnState = networkInfo.getState();
        Logger.debug("FroceMobileUtils", " network state: " + apnState);

        if (apnState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
            if (callback != null) {
                callback.onAvailable(null, operator, null);
            }
            return;
        }
        try {
            Method method = manager.getClass().getMethod("startUsingNetworkFeature", int.class, String.class);
            //尝试去开启mobile网络，也会立即返回一个值，0为正常，-1为错误
            result = (Integer) method.invoke(manager, ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
        } catch (Exception e) {

        }

        Logger.debug("FroceMobileUtils", "startUsingNetworkFeature for enableHIPRI result: " + result);
        if (-1 == result) {
            Logger.warn("FroceMobileUtils", "Wrong result of startUsingNetworkFeature, maybe problems");
            if (callback != null) {
                callback.onError(-1, "Wrong result of startUsingNetworkFeature", null);
            }
            return;
        } else if (result == 0) {
            //如果当前就是mobile网络的话，会返回0，代表当前已经是处于所需要的网络了
            Logger.debug("FroceMobileUtils", "No need to perform additional network settings");
            if (callback != null) {
                callback.onAvailable(null, operator, null);
            }
            return;

        } else if (callback != null) {
            Logger.debug("FroceMobileUtils", "Not a mobile network");
            callback.onError(-1, "Not a mobile network", null);
        }
    }

    /**
     * The request needs both the INTERNET capability and the CELLULAR transport, so a Wi-Fi
     * network never satisfies it even when it has internet access. When getSystemService yields no
     * ConnectivityManager, the method returns without calling the callback, so the receiver hears
     * nothing in that case.
     */
    private static void requestMobileNetwork(Context context, final String operator, ConnectionCallback callback) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        //添加需要的Network特征
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        //添加需要请求的Network类型
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        final NetworkRequest request = builder.build();
        // requestNetwork keeps the request active until its callback is unregistered, and the
        // system may bring up a cellular link to satisfy it even when another network is the
        // default.
        if (null != connectivityManager) {
            //开始请求移动网络请求
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Logger.debug("FroceMobileUtils", "onAvailable");
                    // The listener itself is passed as the third argument, so the receiver holds
                    // the exact NetworkCallback registered with the system. Any Throwable from the
                    // receiver is caught here and reported as onError with code -1 and its message
                    // prefixed by "unknown error:", so it is not rethrown from the system
                    // callback.
                    try {
                        if (callback != null) {
                            callback.onAvailable(network, operator, this);
                        }
                    } catch (Throwable e) {
                        if (callback != null) {
                            callback.onError(-1, ("unknown error:" + e.getMessage()), this);
                        }
                    }
                }

                @Override
                public void onLost(Network network) {
                    // The receiver hears the loss from this listener, the one it unregisters.
                    super.onLost(network);
                    Logger.debug("FroceMobileUtils", "onLost");
                    callback.onLost(network);
                }
            });
        }
    }

}

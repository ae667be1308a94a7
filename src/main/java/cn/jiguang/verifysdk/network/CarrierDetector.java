/*
 * Maps the network the phone is registered on to one of the OPERATORS labels, maps the active
 * connection to a generation number, and keeps a one-shot expiry flag. expireCache sets the flag,
 * and isCacheExpired reads and clears it in one synchronized step, so only the first reader after
 * an expiry sees true. updateCacheListener registers a single broadcast receiver on the
 * application context that forwards SIM and connectivity changes to OperatorUtils.notifyOperator.
 * getNetOperator uses the 0 to 3 result of OperatorInfoReader.operatorType directly as an index
 * into OPERATORS.
 */
package cn.jiguang.verifysdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.jiguang.verifysdk.operator.OperatorInfoReader;

/**
 * 旧的运营商/网络类型获取接口，直接读取 TelephonyManager
 */
public final class CarrierDetector {

    /**
     * Indexed by OperatorInfoReader.operatorType: 0 UNKNOWN, 1 CM, 2 CU, 3 CT, so this order must
     * match the table order in that method.
     */
    private static final String[] OPERATORS = {"UNKNOWN", "CM", "CU", "CT"};

    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    /**
     * volatile because expireCache writes it without a lock, and isCacheExpired on another thread
     * must still see the write.
     */
    private static volatile boolean cacheExpired = false;

    private CarrierDetector() {
    }

    /**
     * Registers, once per process, a receiver that reports carrier and connection changes to
     * OperatorUtils.notifyOperator.
     */
    public static synchronized void updateCacheListener(Context context) {
        if (OperatorUtils.listenerRegistered) {
            return;
        }
        // The receiver is registered on the application context, so it is not bound to the
        // lifetime of the Context that was passed in.
        final Context appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SIM_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Logger.debug("CarrierDetector", "operator changed: " + intent.getAction());
                OperatorUtils.notifyOperator(appContext);
            }
        }, filter);
        // The flag is set only after registration, so a later call returns at the early check; the
        // method is synchronized, so two concurrent calls cannot both register a receiver.
        OperatorUtils.listenerRegistered = true;
    }

    /**
     * Marks the cached operator as expired; the next isCacheExpired call reports it.
     */
    public static void expireCache() {
        cacheExpired = true;
    }

    /**
     * True once after each expiry, then false until the next one.
     */
    public static synchronized boolean isCacheExpired() {
        boolean expired = cacheExpired;
        // Clearing here makes each expiry one-shot: after one expireCache, two calls return true,
        // then false.
        cacheExpired = false;
        return expired;
    }

    /**
     * CM, CU, CT or UNKNOWN, from the MCC+MNC of the network the phone is registered on.
     */
    public static String getNetOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return OPERATORS[0];
        }
        // The network operator "46001" is in the CU table, so operatorType gives 2 and the result
        // is "CU"; an empty or unmatched string gives 0 and "UNKNOWN".
        return OPERATORS[OperatorInfoReader.operatorType(tm.getNetworkOperator())];
    }

    /**
     * 0 without a connected network, 1 for wifi, else the cellular generation: 2, 3, 4 or 5.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any subtype not listed here, including an unknown one, falls to default and counts as 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and reports 4.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 3;
        }
    }
}

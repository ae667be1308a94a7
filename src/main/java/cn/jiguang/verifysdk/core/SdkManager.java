package cn.jiguang.verifysdk.core;

import android.content.Context;

import cn.jiguang.verifysdk.network.CarrierDetector;
import cn.jiguang.verifysdk.network.Logger;

/**
 * SDK 入口，接收运营商变化通知
 */
public final class SdkManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SdkManager instance = new SdkManager();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Lets the cached operator expire, so the next OperatorUtils.getCachedOperator reads afresh.
     */
    public void notifyOperatorChanged(Context context, String operator) {
        Logger.debug("SdkManager", "notifyOperatorChanged " + operator);
        // Only expiry is recorded here. The operator argument goes only to the log.
        CarrierDetector.expireCache();
    }
}

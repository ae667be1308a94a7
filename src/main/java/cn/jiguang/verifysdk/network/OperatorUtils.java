/*
 * Works out the mobile operator and network type as a two-element string array, {operator code,
 * network type number}, for example {"CT", "4"}. getNetOperator first asks OperatorInfoReader and
 * converts its JSON, and it falls back to CarrierDetector only when that yields "UNKNOWN".
 * getCachedOperator keeps the last array in a static field and reuses it while CarrierDetector
 * reports the cache fresh. registerCacheListener and notifyOperator pass cache and change events
 * on to CarrierDetector and SdkManager.
 */
package cn.jiguang.verifysdk.network;

import android.content.Context;

import org.json.JSONObject;

import cn.jiguang.verifysdk.core.SdkManager;
import cn.jiguang.verifysdk.operator.OperatorInfoReader;

/**
 * Android系统获取运营商工具类
 */
public class OperatorUtils {
    static boolean initialized = false;
    static boolean listenerRegistered = false;
    /**
     * Holds the last result of getNetOperator and is null until getCachedOperator first runs. The
     * same array object is handed to every caller while it is fresh, so writing into it changes
     * later results.
     */
    static String[] cachedOperator = null;

    /**
     * 注册运营商缓存更新监听
     *
     * @param context context
     */
    public static void registerCacheListener(Context context) {
        // Any Throwable from CarrierDetector is logged and swallowed, so a registration failure
        // never reaches the caller.
        try {
             CarrierDetector.updateCacheListener(context);
        } catch (Throwable e) {
            Logger.error("AndroidOperatorUtils", "updateCacheListener error:" + e);
        }
    }

    public static String[] getNetOperator(Context context) {
        String netOperator = "UNKNOWN";
        int netWorkType = 0;
        // A failure part-way keeps whatever was set before it. For JSON with operatortype "2" and
        // networktype "x", netOperator is already "CU" when parseInt throws, so {"CU", "0"} is
        // returned and the CarrierDetector fallback is skipped.
        try {
            // 调用流程 获取SDK要求的运营商和网络类型-->优先从运营商管理组件获取-->无数据则走旧的获取运营商/网络类型接口
            String[] operatorInfo = getOperatorFromCM(context);
            netOperator = operatorInfo[0];
            netWorkType = Integer.parseInt(operatorInfo[1]);
            Logger.debug("AndroidOperatorUtils", "[getOperatorFromCM] netOperator = "
                    + netOperator + " netWorkType" + netWorkType);
            if ("UNKNOWN".equals(netOperator)) {
                netOperator = CarrierDetector.getNetOperator(context);
                netWorkType = CarrierDetector.getNetworkType(context);
                Logger.debug("AndroidOperatorUtils", "[getOperatorFrom getNetOperatorReflex] netOperator = "
                        + netOperator);
            }
        } catch (Throwable e) {
            Logger.error("AndroidOperatorUtils", "getNetOperator error:" + e);
        }
        // The network type is turned back from an int, so this element is always a decimal integer
        // string, "0" when unknown.
        return new String[]{netOperator, Integer.toString(netWorkType)};
    }

    /**
     * 运营商更新通知
     *
     * @param context context
     */
    public static void notifyOperator(Context context) {
        SdkManager.getInstance().notifyOperatorChanged(context, "");

    }

    /**
     * 获取缓存的运营商
     *
     * @return 运营商
     */
    public static String[] getCachedOperator(Context context) {
        // Recomputes when the cache has expired or nothing is cached yet, and stores the fresh
        // array before returning it.
        if (!CarrierDetector.isCacheExpired() && cachedOperator != null) {
            return cachedOperator;
        }
        return cachedOperator = getNetOperator(context);
    }

    /**
     * optString returns an empty string for a missing key, so a missing networktype becomes "0"
     * and a missing or unlisted operatortype becomes "UNKNOWN". For example,
     * {"operatortype":"1","networktype":"5"} gives {"CM", "5"}, while a null JSON object or no
     * reader gives {"UNKNOWN", "0"}.
     */
    private static String[] getOperatorFromCM(Context context) {
        String operator = "UNKNOWN";
        String netWorkType = "0";
        try {
            OperatorInfoReader operatorInfoReader = OperatorInfoReader.getInstance(context);
            if (operatorInfoReader != null) {
                JSONObject mnoJsonObject = operatorInfoReader.getOperatorInfo(context);
                Logger.info("AndroidOperatorUtils", "getOperatorFromCM :" + mnoJsonObject);
                // 如果有数据 取出来 转换一下
                if (mnoJsonObject != null) {
                    String operatorType = mnoJsonObject.optString("operatortype");
                    if (!mnoJsonObject.optString("networktype").isEmpty()) {
                        netWorkType = mnoJsonObject.optString("networktype");
                    } else {
                        netWorkType = "0";
                    }
                    switch (operatorType) {
                        case "1":
                            operator = "CM";
                            break;
                        case "2":
                            operator = "CU";
                            break;
                        case "3":
                            operator = "CT";
                            break;
                        default:
                            operator = "UNKNOWN";
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("AndroidOperatorUtils", "getOperatorFromCM error:" + e);
        }
        return new String[]{operator, netWorkType};
    }


}

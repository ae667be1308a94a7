/*
 * Classifies an MCC+MNC string into an operator number by looking it up in three fixed code
 * tables, and builds a small JSON description of the SIM operator and the current connection type.
 * operatorType is static, and CarrierDetector.getNetOperator uses its result as an index into its
 * label array. getOperatorInfo reads the SIM operator and asks CarrierDetector.getNetworkType for
 * the connection. getInstance lazily creates one shared instance and ignores its Context argument.
 */
package cn.jiguang.verifysdk.operator;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jiguang.verifysdk.network.CarrierDetector;

/**
 * 运营商管理组件：从 SIM 卡的 MCC+MNC 和当前网络读取运营商信息
 */
public final class OperatorInfoReader {

    /**
     * A table's position in operatorType fixes its number: this table is 1, CU is 2 and CT is 3.
     */
    private static final String[] CM = {"46000", "46002", "46004", "46007", "46008", "46013"};
    private static final String[] CU = {"46001", "46006", "46009", "46010"};
    private static final String[] CT = {"46003", "46005", "46011", "46012"};

    /**
     * volatile, so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile OperatorInfoReader instance;

    private OperatorInfoReader() {
    }

    public static OperatorInfoReader getInstance(Context context) {
        if (instance == null) {
            synchronized (OperatorInfoReader.class) {
                if (instance == null) {
                    instance = new OperatorInfoReader();
                }
            }
        }
        return instance;
    }

    /**
     * 1 for CM, 2 for CU, 3 for CT, 0 for any other or empty MCC+MNC.
     */
    public static int operatorType(String mccMnc) {
        String[][] table = {CM, CU, CT};
        for (int i = 0; i < table.length; i++) {
            for (String code : table[i]) {
                // Calling equals on the table entry means a null mccMnc matches nothing and falls
                // through to 0.
                if (code.equals(mccMnc)) {
                    // i + 1 leaves 0 free for "no match". For "46011", the match is in the third
                    // table, so i = 2 and the result is 3.
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * {"operatortype": "1".."3" or "0", "networktype": "<int>"}; null without a SIM operator.
     * "networktype" is left out while no network is connected.
     */
    public JSONObject getOperatorInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm == null ? null : tm.getSimOperator();
        if (simOperator == null || simOperator.isEmpty()) {
            return null;
        }
        JSONObject info = new JSONObject();
        try {
            // A SIM whose code is in no table still yields an object, with operatortype "0".
            info.put("operatortype", String.valueOf(operatorType(simOperator)));
            int networkType = CarrierDetector.getNetworkType(context);
            if (networkType != 0) {
                info.put("networktype", String.valueOf(networkType));
            }
        } catch (JSONException e) {
            return null;
        }
        return info;
    }
}

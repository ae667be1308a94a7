/*
 * Tests how OperatorUtils turns SIM and network operator codes into an operator name plus a
 * network type, and how it caches that pair until a broadcast or notifyOperator makes it read
 * again. Robolectric shadows supply the telephony and connectivity state, so each test sets codes
 * on the shadow TelephonyManager and reads the result back. OperatorUtils keeps static cache
 * fields, so setUp clears them before every test. The last test checks that ForceMobileUtils
 * registers a NetworkCallback and passes each available, lost and failing event to the given
 * ConnectionCallback.
 */
package cn.jiguang.verifysdk.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperatorUtilsTest {

    /**
     * Shared application context; the two managers below come from it, and their Robolectric
     * shadows let each test set operator codes and the active network.
     */
    private Application context;
    private TelephonyManager telephony;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The cached operator and the listener flag are static, so one test's cache or receiver
        // would otherwise carry into the next.
        OperatorUtils.cachedOperator = null;
        OperatorUtils.listenerRegistered = false;
        CarrierDetector.isCacheExpired();
    }

    @Test
    public void getNetOperatorReadsSimThenNetworkOperator() {
        // With only the SIM code set, "46001" gives "CU", and the default shadow connectivity
        // state gives the network type "2".
        shadowOf(telephony).setSimOperator("46001");
        assertArrayEquals(new String[]{"CU", "2"}, OperatorUtils.getNetOperator(context));

        // A connected Wi-Fi network changes the second element to "1" for the rest of this test.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // With the SIM code empty, the network operator code decides: "46011" gives "CT".
        shadowOf(telephony).setSimOperator("");
        shadowOf(telephony).setNetworkOperator("46011");
        assertArrayEquals(new String[]{"CT", "1"}, OperatorUtils.getNetOperator(context));

        // With both codes empty, the name falls back to "UNKNOWN" while the network type still
        // comes from the Wi-Fi connection.
        shadowOf(telephony).setNetworkOperator("");
        assertArrayEquals(new String[]{"UNKNOWN", "1"}, OperatorUtils.getNetOperator(context));
    }

    @Test
    public void getNetOperatorKeepsOperatorWhenReaderHasNoNetworkType() {
        shadowOf(telephony).setSimOperator("46000");
        // No active network gives the type "0", but the operator is still read from the SIM.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertArrayEquals(new String[]{"CM", "0"}, OperatorUtils.getNetOperator(context));

        // "31026" maps to no known name, so the network operator "46001" decides and the result is
        // "CU".
        shadowOf(telephony).setSimOperator("31026");
        shadowOf(telephony).setNetworkOperator("46001");
        assertArrayEquals(new String[]{"CU", "0"}, OperatorUtils.getNetOperator(context));
    }

    @Test
    public void cachedOperatorIsReadAgainAfterAHeardChange() {
        shadowOf(telephony).setSimOperator("46001");
        String[] first = OperatorUtils.getCachedOperator(context);
        assertEquals("CU", first[0]);

        // The cache is not read again on a SIM change alone: the same array instance comes back.
        shadowOf(telephony).setSimOperator("46003");
        assertSame(first, OperatorUtils.getCachedOperator(context));

        // Registering twice leaves one receiver, because the static listener flag blocks the
        // second registration.
        OperatorUtils.registerCacheListener(context);
        OperatorUtils.registerCacheListener(context);
        assertEquals(1, shadowOf(context).getReceiversForIntent(
                new Intent("android.intent.action.SIM_STATE_CHANGED")).size());
        // The receiver runs on the main looper, so it must be idled before the next read sees the
        // new SIM code "46003" as "CT".
        context.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CT", OperatorUtils.getCachedOperator(context)[0]);
    }

    @Test
    public void notifyOperatorLetsTheCacheExpire() {
        shadowOf(telephony).setSimOperator("46000");
        assertEquals("CM", OperatorUtils.getCachedOperator(context)[0]);
        // notifyOperator marks the cache stale, so the next read picks up "46006" as "CU"; the
        // read after that is cached again and ignores the switch back to "46000".
        shadowOf(telephony).setSimOperator("46006");
        OperatorUtils.notifyOperator(context);
        assertEquals("CU", OperatorUtils.getCachedOperator(context)[0]);
        shadowOf(telephony).setSimOperator("46000");
        assertEquals("CU", OperatorUtils.getCachedOperator(context)[0]);
    }

    @Test
    public void forceMobileNetworkReportsAvailableLostAndError() {
        // Each callback appends one line, so the assertions can check which calls arrived and with
        // what arguments.
        final List<String> heard = new ArrayList<>();
        // A one-element array lets the anonymous callback see the flag flipped later in the test.
        final boolean[] failing = {false};
        // Keeps the NetworkCallback handed to onAvailable, so the test can later unregister it.
        final List<ConnectivityManager.NetworkCallback> handles = new ArrayList<>();
        ForceMobileUtils.forceMobileNetwork(context, "CM", new ConnectionCallback() {
            @Override
            public void onAvailable(Network n, String operator, ConnectivityManager.NetworkCallback cb) {
                if (failing[0]) {
                    throw new IllegalStateException("boom");
                }
                handles.add(cb);
                heard.add("available " + n.getNetId() + " " + operator + " " + (cb != null));
            }

            @Override
            public void onLost(Network n) {
                heard.add("lost " + n.getNetId());
            }

            @Override
            public void onError(int code, String msg, ConnectivityManager.NetworkCallback cb) {
                heard.add("error " + code + " " + msg + " " + (cb != null));
            }
        });
        // Every NetworkCallback that forceMobileNetwork registered is driven by hand with network
        // id 7.
        Network network = ShadowNetwork.newInstance(7);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(connectivity).getNetworkCallbacks()) {
            cb.onAvailable(network);
            cb.onLost(network);
        }
        // Sorting makes the check independent of the order the two events were recorded in.
        Collections.sort(heard);
        assertEquals(Arrays.asList("available 7 CM true", "lost 7"), heard);

        heard.clear();
        // When onAvailable throws, the exception becomes onError with code -1 and the text
        // "unknown error:" followed by the message, still with the NetworkCallback.
        failing[0] = true;
        for (ConnectivityManager.NetworkCallback cb : shadowOf(connectivity).getNetworkCallbacks()) {
            cb.onAvailable(network);
        }
        assertEquals(Collections.singletonList("error -1 unknown error:boom true"), heard);

        // The handle passed to onAvailable is the registered callback itself, so unregistering it
        // leaves none.
        connectivity.unregisterNetworkCallback(handles.get(0));
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
    }
}

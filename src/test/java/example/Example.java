/*
 * Runs each piece once under Robolectric and prints what it returns: operator detection and
 * caching, the forced mobile network callback, HTTP DNS against a local server, a statistics
 * report and config, and a permission event. The order matters in places: the cache listener is
 * registered before the broadcast, the DNS manager is waited on before lookups, and
 * onProcessEventSuccess comes after onEvent so a callback is stored.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.netease.uniplugin.module.qiyu.DemoRequestPermissionEvent;
import com.qiyukf.httpdns.GlobalConfig;
import com.qiyukf.httpdns.core.ServerConfig;
import com.qiyukf.httpdns.model.DnsResult;
import com.qiyukf.httpdns.request.HttpDnsManager;
import com.qiyukf.nimlib.statistic.cache.StatConfig;
import com.qiyukf.nimlib.statistic.report.StatItem;
import com.qiyukf.nimlib.statistic.report.StatReport;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jiguang.verifysdk.network.ConnectionCallback;
import cn.jiguang.verifysdk.network.ForceMobileUtils;
import cn.jiguang.verifysdk.network.OperatorUtils;
import httpdnsserver.HttpDnsServer;

/**
 * The example: plays the host's and the caller's part under Robolectric and runs each job once,
 * printing one line per result. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * A bare report for printing; it sets no sub-reports, and its creator is null.
     */
    static class Report extends StatReport<StatItem> {
        Report() {
        }

        Report(Parcel in) {
            super(in);
        }

        public String getReportName() {
            return "example";
        }

        public Map<String, Object> fillMap(Map<String, Object> map) {
            map.put("duration", getDuration());
            return map;
        }

        public Parcelable.Creator<StatItem> getCreator() {
            return null;
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // SIM "46001" decides first; with the SIM code empty, the network operator "46011"
        // decides.
        shadowOf(telephony).setSimOperator("46001");
        print("getNetOperator, SIM 46001", OperatorUtils.getNetOperator(app));
        shadowOf(telephony).setSimOperator("");
        shadowOf(telephony).setNetworkOperator("46011");
        print("getNetOperator, no SIM, network 46011", OperatorUtils.getNetOperator(app));
        // Registers the change listener before the first cached read, so the broadcast below
        // reaches it once the main looper is idled.
        OperatorUtils.registerCacheListener(app);
        print("getCachedOperator", OperatorUtils.getCachedOperator(app));
        shadowOf(telephony).setNetworkOperator("46000");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        print("getCachedOperator after a change to 46000", OperatorUtils.getCachedOperator(app));

        // Each NetworkCallback that forceMobileNetwork registered is then driven with network id
        // 101 to print onAvailable.
        ForceMobileUtils.forceMobileNetwork(app, "CU", new ConnectionCallback() {
            public void onAvailable(Network network, String operator, ConnectivityManager.NetworkCallback cb) {
                System.out.println("forceMobileNetwork: onAvailable net " + network.getNetId() + " " + operator);
            }

            public void onLost(Network network) {
                System.out.println("forceMobileNetwork: onLost net " + network.getNetId());
            }

            public void onError(int code, String msg, ConnectivityManager.NetworkCallback cb) {
                System.out.println("forceMobileNetwork: onError " + code + " " + msg);
            }
        });
        for (ConnectivityManager.NetworkCallback cb : shadowOf(connectivity).getNetworkCallbacks()) {
            cb.onAvailable(ShadowNetwork.newInstance(101));
        }

        Map<String, List<String>> hosts = new HashMap<>();
        hosts.put("www.a.test", Collections.singletonList("192.0.2.10"));
        hosts.put("api.b.test", Arrays.asList("192.0.2.20", "192.0.2.21"));
        HttpDnsServer server = new HttpDnsServer(0, hosts);
        // The local server is both the first and second address here.
        GlobalConfig.getInstance().init(app, new ServerConfig(server.getAddress(), server.getAddress(), "[::1]:1"));
        HttpDnsManager manager = HttpDnsManager.getInstance();
        manager.refreshNetworkEnv();
        // Waits up to about 5 seconds for the background probe to allow domain requests.
        for (int i = 0; i < 200 && !manager.canRequestDomain(); i++) {
            Thread.sleep(25);
        }
        System.out.println("refreshNetworkEnv: detected " + manager.getDetectedIpStackType()
                + ", canRequestDomain " + manager.canRequestDomain());
        // "nobody.test" is not in the server's table, so it prints with no addresses.
        for (DnsResult result : manager.getDomainInfoList(Arrays.asList("www.a.test", "api.b.test", "nobody.test"))) {
            System.out.println("getDomainInfoList: " + result.getHost() + " " + result.getIps() + " ttl " + result.getTtl());
        }
        server.stop();

        // Start 1000 and end 1800 give a duration of 800 in the printed map, next to the user id.
        Report report = new Report();
        report.setUserId("user-1");
        report.setStartTime(1000);
        report.setEndTime(1800);
        report.setSuccess(true);
        System.out.println("StatReport toMap: " + report.toMap());
        // Rewinds before reading so the copy is built from the start of the parcel.
        Parcel parcel = Parcel.obtain();
        report.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        System.out.println("StatReport Parcel round trip equal: " + report.equals(new Report(parcel)));
        // Default config is printed first, then again after raising the interval and sample
        // duration.
        StatConfig config = new StatConfig();
        System.out.println("StatConfig.isValid, defaults: " + config.isValid());
        config.setInterval(60000);
        config.setSampleDuration(5000);
        System.out.println("StatConfig.isValid, interval 60000 and sample 5000: " + config.isValid());

        // Finishing is on, so the activity below is expected to print as finishing after onEvent.
        DemoRequestPermissionEvent event = new DemoRequestPermissionEvent(app, true,
                data -> System.out.println("permission event, JavaScript hears: " + data));
        RequestPermissionEventEntry entry = new RequestPermissionEventEntry();
        entry.setScenesType(3);
        entry.setPermissionList(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        event.onEvent(entry, activity, new EventCallback<RequestPermissionEventEntry>() {
            public void onProcessEventSuccess(RequestPermissionEventEntry e) {
                System.out.println("permission event: processed, scenes " + e.getScenesType());
            }

            public void onInterceptEvent() {
                System.out.println("permission event: intercepted");
            }
        });
        System.out.println("permission event: page finishing " + activity.isFinishing());
        // Reaches the callback stored by the onEvent call above.
        event.onProcessEventSuccess();
    }

    /**
     * Prints one job label with the operator array in Arrays.toString form.
     */
    private static void print(String job, String[] operator) {
        System.out.println(job + ": " + Arrays.toString(operator));
    }
}

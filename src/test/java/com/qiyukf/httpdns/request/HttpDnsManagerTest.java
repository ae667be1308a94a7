/*
 * Tests HttpDnsManager against a local HttpDnsServer that answers from a fixed host table. The
 * config names the local server first and addresses requests cannot reach second and third, so
 * each test controls which requests succeed. refreshNetworkEnv probes the IP stack in the
 * background and stores a DnsServerRecord for the current network type; the tests wait for that
 * record before resolving hosts. Around it they check HTTPS failures, the switch to HTTP after
 * onHttpHijacking, the freeze after repeated failures, fallbackToIpRequest, clearCache online and
 * offline, and dropping of stale probe results.
 */
package com.qiyukf.httpdns.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.qiyukf.httpdns.GlobalConfig;
import com.qiyukf.httpdns.core.RequestDispatcher;
import com.qiyukf.httpdns.core.ServerConfig;
import com.qiyukf.httpdns.database.cache.DnsServerTable;
import com.qiyukf.httpdns.database.model.DnsServerRecord;
import com.qiyukf.httpdns.freeze.NetworkFreezeManager;
import com.qiyukf.httpdns.model.DnsResult;
import com.qiyukf.httpdns.model.IpStackType;
import com.qiyukf.httpdns.network.cache.HttpDnsCacheStore;
import com.qiyukf.httpdns.util.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import httpdnsserver.HttpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsManagerTest {

    /**
     * Used in the configs as an address that requests cannot reach.
     */
    private static final String UNREACHABLE = "127.0.0.1:1";

    /**
     * "nobody.test" is missing from the server's table, so it resolves to no addresses.
     */
    private static final List<String> HOSTS = Arrays.asList("a.test", "b.test", "nobody.test");

    /**
     * A singleton shared by all tests; setUp resets its probe id, stack types, dispatcher and
     * freeze state.
     */
    private final HttpDnsManager manager = HttpDnsManager.getInstance();

    private HttpDnsServer server;

    private ServerConfig config;

    @Before
    public void setUp() throws Exception {
        Map<String, List<String>> table = new HashMap<>();
        table.put("a.test", Collections.singletonList("192.0.2.1"));
        table.put("b.test", Arrays.asList("192.0.2.2", "192.0.2.3"));
        server = new HttpDnsServer(0, table);
        // The local server is the first address; the second and the IPv6 address are unreachable.
        config = new ServerConfig(server.getAddress(), UNREACHABLE, "[::1]:1");
        GlobalConfig.getInstance().init(RuntimeEnvironment.getApplication(), config);
        // Clears the singleton's state so one test's probe or freeze does not carry into the next.
        manager.probeId = "";
        manager.setDetectedIpStackType(IpStackType.NETWORK_UNKNOWN);
        manager.setRequestIpStackType(IpStackType.NETWORK_UNKNOWN);
        RequestDispatcher.getInstance().clear();
        NetworkFreezeManager.getInstance().reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls every 25 ms for up to 200 tries (about 5 seconds), then asserts once more so a timeout
     * fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Records are keyed by the current network type, so this reads the record for the network the
     * test is on.
     */
    private static DnsServerRecord storedRecord() {
        return DnsServerTable.getInstance().queryByNetworkType(NetworkUtil.getNetworkType());
    }

    /**
     * refreshNetworkEnv works in the background; the stored record shows that the probe finished.
     */
    private void refresh() throws InterruptedException {
        manager.refreshNetworkEnv();
        await(() -> storedRecord() != null);
    }

    private static String addresses(List<DnsResult> results) {
        StringBuilder sb = new StringBuilder();
        for (DnsResult result : results) {
            sb.append(result.getHost()).append(result.getIps()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void refreshNetworkEnvStoresServerSettings() throws Exception {
        refresh();
        DnsServerRecord record = storedRecord();
        // Only the IPv4 server address is stored, with IPV4 detected and the domain in use.
        assertEquals("{\"ipv4\":\"" + server.getAddress() + "\"}", record.getContentJson());
        assertEquals(IpStackType.IPV4, record.getNetworkEnvironment());
        assertEquals(IpStackType.DOMAIN, record.getUseEnvironment());
        assertTrue(manager.canRequestDomain());
    }

    @Test
    public void getDomainInfoListResolvesCachesAndSaves() throws Exception {
        refresh();
        List<DnsResult> results = manager.getDomainInfoList(HOSTS);
        // Results keep the request order, and the unresolved host is still listed with an empty
        // address list.
        assertEquals("a.test[192.0.2.1] b.test[192.0.2.2, 192.0.2.3] nobody.test[]", addresses(results));
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences(HttpDnsCacheStore.PREFS_NAME, Context.MODE_PRIVATE);
        // Addresses are saved in the background, so the test waits for both hosts; they are stored
        // comma-joined.
        await(() -> saved.contains("a.test") && saved.contains("b.test"));
        assertEquals("192.0.2.2,192.0.2.3", saved.getString("b.test", null));
        // A host that resolved to nothing is not saved.
        assertFalse(saved.contains("nobody.test"));
    }

    @Test
    public void offlineResolvesNothingAndClearCacheClearsDispatcher() throws Exception {
        refresh();
        DnsServerRecord record = storedRecord();
        assertEquals(server.getAddress(), RequestDispatcher.getInstance().getServerHost(IpStackType.IPV4));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the manager resolves nothing.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertTrue(manager.getDomainInfoList(HOSTS).isEmpty());

        // clearCache while offline resets the dispatcher to the second configured address but
        // leaves the stored record in place.
        manager.clearCache();
        assertEquals(UNREACHABLE, RequestDispatcher.getInstance().getServerHost(IpStackType.IPV4));
        assertNotNull(DnsServerTable.getInstance().queryByNetworkType(record.getNetworkType()));
    }

    @Test
    public void onHttpHijackingTrueSendsLaterRequestsOverHttp() throws Exception {
        // With HTTPS enabled every request fails here, so the first lookup is empty; after
        // onHttpHijacking(true) later requests go over HTTP and all three hosts come back.
        config.setHttpsEnabled(true);
        refresh();
        assertTrue(manager.getDomainInfoList(HOSTS).isEmpty());
        manager.onHttpHijacking(true);
        assertEquals(3, manager.getDomainInfoList(HOSTS).size());
    }

    @Test
    public void failedRequestsFreezeUntilFallbackToIpRequest() throws Exception {
        config.setHttpsEnabled(true);
        refresh();
        // Three failed lookups freeze requests, so even after switching to HTTP the next lookup is
        // empty.
        for (int i = 0; i < 3; i++) {
            assertTrue(manager.getDomainInfoList(HOSTS).isEmpty());
        }
        manager.onHttpHijacking(true);
        assertTrue(manager.getDomainInfoList(HOSTS).isEmpty());

        // fallbackToIpRequest lifts the freeze and stores IPV4 as the use environment, and lookups
        // succeed again.
        manager.fallbackToIpRequest();
        assertTrue(manager.canRequestDomain());
        assertEquals(IpStackType.IPV4, storedRecord().getUseEnvironment());
        assertEquals(3, manager.getDomainInfoList(HOSTS).size());
    }

    @Test
    public void ipModeWithFailedServerRequestCannotRequestDomain() throws Exception {
        refresh();
        // With the server stopped, onHttpHijacking(false) leaves domain requests off while the
        // stored use environment stays DOMAIN.
        server.stop();
        manager.onHttpHijacking(false);
        assertFalse(manager.canRequestDomain());
        assertEquals(IpStackType.DOMAIN, storedRecord().getUseEnvironment());
    }

    @Test
    public void clearCacheOnlineEmptiesTableAndProbesAgain() throws Exception {
        refresh();
        // A record for another network type shows that clearCache empties the whole table online;
        // a new probe then stores the current network's record again.
        DnsServerTable.getInstance().createOrUpdate(
                new DnsServerRecord("OTHER", "{}", IpStackType.IPV4, IpStackType.DOMAIN));
        manager.clearCache();
        assertNull(DnsServerTable.getInstance().queryByNetworkType("OTHER"));
        assertNotNull(storedRecord());
    }

    @Test
    public void staleProbeResultIsDropped() throws Exception {
        refresh();
        // The probe id "stale" differs from the manager's current one, so this FAILED result is
        // ignored and the detected type stays IPV4.
        new ProbeCallback(manager, "stale", IpStackType.DOMAIN).onResult(IpStackType.FAILED);
        assertEquals(IpStackType.IPV4, manager.getDetectedIpStackType());
        assertTrue(manager.canRequestDomain());
    }

    @Test
    public void detectTimesBothStacks() throws Exception {
        // With both addresses reachable and dual stack on, the detector reports IPV4.
        config = new ServerConfig(server.getAddress(), server.getAddress(), "[::1]:1");
        config.setDualStackEnabled(true);
        GlobalConfig.getInstance().init(RuntimeEnvironment.getApplication(), config);
        final IpStackType[] detected = new IpStackType[1];
        new IpStackDetector(type -> detected[0] = type).detect();
        assertEquals(IpStackType.IPV4, detected[0]);

        // With the second address unreachable and dual stack on, detection ends as FAILED, no
        // record is stored and domain requests stay off.
        config = new ServerConfig(server.getAddress(), UNREACHABLE, "[::1]:1");
        config.setDualStackEnabled(true);
        GlobalConfig.getInstance().init(RuntimeEnvironment.getApplication(), config);
        manager.refreshNetworkEnv();
        await(() -> manager.getDetectedIpStackType() == IpStackType.FAILED);
        assertNull(storedRecord());
        assertFalse(manager.canRequestDomain());
    }
}

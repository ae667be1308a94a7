/*
 * Coordinates HTTP DNS resolution. It probes which IP stack works, fetches the server
 * configuration (/s), and resolves host lists (/d) through a handler chosen by
 * `requestIpStackType`. Probing starts in `refreshNetworkEnv` or `clearCache`, which create an
 * `IpStackDetector` whose result goes to a `ProbeCallback` holding this manager, the probe id and
 * the requested type. `requestServer` needs a usable `detectedIpStackType`, stores the returned
 * record and informs stats, the freeze manager and `GlobalConfig`. `canRequestDomain` gates
 * resolution: DOMAIN mode needs no /s, while IP modes need `markServerRequestOk`. All of this
 * state lives in volatile fields of one lazily created singleton shared across threads.
 */
package com.qiyukf.httpdns.request;

import com.qiyukf.httpdns.GlobalConfig;
import com.qiyukf.httpdns.context.RequestContext;
import com.qiyukf.httpdns.core.DomainCache;
import com.qiyukf.httpdns.core.RequestDispatcher;
import com.qiyukf.httpdns.core.ServerConfig;
import com.qiyukf.httpdns.database.cache.DnsServerTable;
import com.qiyukf.httpdns.database.model.DnsServerRecord;
import com.qiyukf.httpdns.executor.TaskExecutor;
import com.qiyukf.httpdns.freeze.NetworkFreezeManager;
import com.qiyukf.httpdns.model.DnsResult;
import com.qiyukf.httpdns.model.HttpResponse;
import com.qiyukf.httpdns.model.IpStackType;
import com.qiyukf.httpdns.model.PreResolveRequest;
import com.qiyukf.httpdns.network.cache.HttpDnsCacheStore;
import com.qiyukf.httpdns.request.handler.DomainRequestHandler;
import com.qiyukf.httpdns.request.handler.DualStackRequestHandler;
import com.qiyukf.httpdns.request.handler.Ipv4RequestHandler;
import com.qiyukf.httpdns.request.handler.Ipv6RequestHandler;
import com.qiyukf.httpdns.request.handler.RequestHandler;
import com.qiyukf.httpdns.stats.StatsRecorder;
import com.qiyukf.httpdns.util.CollectionUtil;
import com.qiyukf.httpdns.util.CommonUtil;
import com.qiyukf.httpdns.util.DnsLogger;
import com.qiyukf.httpdns.util.NetworkUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpDnsManager {

    static final String LOG_TAG = "[HttpDnsManager]";

    ServerConfig config;

    /**
     * 标志是否已经完成 /s 请求
     */
    private volatile boolean serverRequestOk = false;

    /**
     * Replaced by a new UUID on every probe. `changeToIpRequestMode` passes the current value to
     * `requestServer`, which sends it as the request id.
     */
    volatile String probeId = "";

    /**
     * A new UUID is generated per /s attempt that gets as far as building a request. It is only
     * exposed through `getServerRequestId`; the request itself carries the probe id.
     */
    private String serverRequestId = "";

    /**
     * 探测出来的 ip 栈类型
     */
    volatile IpStackType detectedIpStackType = IpStackType.NETWORK_UNKNOWN;

    /**
     * 当前允许 /d 请求的 ip 类型
     */
    volatile IpStackType requestIpStackType = IpStackType.NETWORK_UNKNOWN;

    /**
     * https 标识，遇到劫持后设置为 false
     */
    private volatile boolean httpsFallbackAllowed = true;

    private static volatile HttpDnsManager instance;

    private HttpDnsManager() {
    }

    /**
     * Double-checked locking. The field is volatile so that a thread skipping the lock never sees
     * a partly constructed instance.
     */
    public static HttpDnsManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsManager.class) {
                if (instance == null) {
                    instance = new HttpDnsManager();
                }
            }
        }
        return instance;
    }

    /**
     * When online, this wipes the stored server configs and probes again on the calling thread.
     * With dual stack enabled, the detector blocks until both latency tests finish. When offline,
     * it only clears dispatcher state.
     */
    public final void clearCache() {
        if (NetworkUtil.isNetworkConnected()) {
            DnsServerTable.getInstance().clearTable();
            probeNetworkEnv(IpStackType.DOMAIN);
        } else {
            RequestDispatcher.getInstance().clear();
        }
    }

    /**
     * 刷新网络环境（IP 栈环境）
     */
    public final void refreshNetworkEnv() {
        // 重置 https 状态
        httpsFallbackAllowed = true;

        // Unlike `clearCache`, this probes on the executor, and connectivity is checked when the
        // task runs rather than when it is queued.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkConnected()) {
                    probeNetworkEnv(IpStackType.DOMAIN);
                }
            }
        });
    }

    /**
     * Stores the new id in the field and also hands it to the callback. A later probe overwrites
     * the field, but the earlier callback keeps its own copy.
     */
    private void probeNetworkEnv(IpStackType ipStackType) {
        // 生成 probeId
        probeId = UUID.randomUUID().toString();

        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug(LOG_TAG + "\u53d1\u8d77\u7f51\u7edc\u73af\u5883\u63a2\u6d4b.");
        }

        // The detector decides the detected stack type itself. The `ipStackType` argument only
        // travels inside the callback.
        new IpStackDetector(new ProbeCallback(this, probeId, ipStackType)).detect();
    }

    /**
     * 服务端请求，服务端下发控制配置
     */
    final void requestServer(RequestContext rc, String probeId) {
        // Reset first, so any early return below leaves `canRequestDomain` false in IP modes.
        // Nothing in this method sets the flag to true.
        serverRequestOk = false;
        // No /s request is made until a probe has produced a usable stack type.
        if (detectedIpStackType == IpStackType.FAILED || detectedIpStackType == IpStackType.NETWORK_UNKNOWN) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(LOG_TAG + "[serverRequest] \u5f53\u524d\u7f51\u7edc\u73af\u5883\u4e0d\u80fd\u8bf7\u6c42 server: " + detectedIpStackType);
            }
            return;
        }

        // server 类型
        final IpStackType ipStackType = requestIpStackType;
        // The value read from `requestIpStackType` is used for both the handler and
        // `setIpStackType`, so both see the same type. FAILED or NETWORK_UNKNOWN give no handler.
        RequestHandler requestHandler = createRequestHandler(ipStackType);
        if (requestHandler == null) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(LOG_TAG + "[serverRequest] getRequestHandler is null.");
            }
            return;
        }

        serverRequestId = UUID.randomUUID().toString();
        HttpDnsRequest request = new HttpDnsRequest();
        request.setDetectedIpStackType(detectedIpStackType);
        request.setRequestIpStackType(ipStackType);
        request.setRequestContext(rc);
        request.setRequestId(probeId);
        // A null record means the /s request failed. Nothing is persisted and the stored config
        // stays as it was.
        DnsServerRecord record = requestHandler.requestServer(request);
        if (record == null) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(LOG_TAG + "[serverRequest] /s \u8bf7\u6c42\u5931\u8d25.");
            }
            serverRequestOk = false;
            return;
        }

        //缓存数据库
        DnsServerTable.getInstance().createOrUpdate(record);
        // Runs only after a successful /s. The freeze manager gets the stack type that was
        // actually used, then `GlobalConfig` is told that the server config changed.
        StatsRecorder.getInstance().onServerRecord(record);
        NetworkFreezeManager.getInstance().setIpStackType(ipStackType);

        GlobalConfig.getInstance().onServerConfigUpdated();
    }

    /**
     * Never returns null. An empty or null host list, no connectivity, a frozen state, a failed
     * request or an empty parse result all give `Collections.emptyList()`. Being offline
     * additionally records a pre-resolve stats event for the hosts.
     */
    public final List<DnsResult> getDomainInfoList(List<String> hosts) {
        if (CollectionUtil.isEmpty(hosts)) {
            return Collections.emptyList();
        }

        if (!NetworkUtil.isNetworkConnected()) {
            StatsRecorder.getInstance().onPreResolve(new PreResolveRequest(hosts));
            return Collections.emptyList();
        }

        if (NetworkFreezeManager.getInstance().isFrozen()) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug("[handlerMultiHttpDNS] \u5f53\u524d\u5904\u4e8e\u51bb\u7ed3\u72b6\u6001\u3002");
            }
            return Collections.emptyList();
        }

        HostListRequest hostListRequest = new HostListRequest();
        hostListRequest.setHostList(hosts);
        // HTTPS is used only when the config enables it and no hijacking has switched it off. For
        // example, config on with `httpsFallbackAllowed` false sends plain HTTP.
        hostListRequest.setHttps(httpsFallbackAllowed && GlobalConfig.getInstance().getConfig().isHttpsEnabled());

        // Captured before the network call and passed to `DnsResult.parse` together with the body.
        String requestTime = CommonUtil.getCurrentTime();
        HttpResponse response = requestDomainResult(hostListRequest);
        if (response == null || !response.isSuccess()) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(LOG_TAG + "getDomainInfoList, httpResponse is not success !");
            }
            return Collections.emptyList();
        }
        String responseBody = response.getBody();
        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug(LOG_TAG + "handlerMultiHttpDNS /d response: " + responseBody);
        }
        List<DnsResult> list = DnsResult.parse(responseBody, requestTime);
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        Map statsRecorderMap = new HashMap<>(8);
        for (final DnsResult dnsResult : list) {
            if (dnsResult == null) {
                continue;
            }
            // A cacheable result is marked cached in the returned list. The background task
            // receives a new `DnsResult` built from it rather than the list element, and puts it
            // into both the memory cache and the persistent store.
            if (dnsResult.isCacheable()) {
                // ip 结果缓存
                dnsResult.setCached(true);
                final DnsResult copy = new DnsResult(dnsResult);
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DomainCache.getInstance().put(copy);
                        HttpDnsCacheStore.getInstance().save(copy);
                    }
                });
            } else {
                // A non-cacheable result is tagged with the detected stack type instead.
                dnsResult.setIpStackType(detectedIpStackType);
            }

            StatsRecorder.getInstance().onDnsResult(dnsResult);

            statsRecorderMap.put(dnsResult.getHost(), dnsResult.getTtl());
        }

        return list;
    }

    /**
     * The handler follows the current `requestIpStackType`. Handler exceptions are logged and
     * become null, which `getDomainInfoList` treats like an unsuccessful response.
     */
    private HttpResponse requestDomainResult(HostListRequest hostListRequest) {
        RequestHandler requestHandler = createRequestHandler(requestIpStackType);
        if (requestHandler == null) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(LOG_TAG + "getDomainResult, requestHandler is null !");
            }
            return null;
        }
        try {
            return requestHandler.requestDomain(hostListRequest);
        } catch (Exception e) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.error(LOG_TAG + "getDomainResult error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Each call creates a new handler. FAILED, NETWORK_UNKNOWN and any other unmapped value give
     * null, and both callers then give up.
     */
    private static RequestHandler createRequestHandler(IpStackType type) {
        RequestHandler requestHandler = null;
        switch (type) {
            case IPV4:
                requestHandler = new Ipv4RequestHandler();
                break;
            case IPV6:
                requestHandler = new Ipv6RequestHandler();
                break;
            case IP_DUAL_STACK:
                requestHandler = new DualStackRequestHandler();
                break;
            case DOMAIN:
                requestHandler = new DomainRequestHandler();
                break;
            default:
                break;
        }
        return requestHandler;
    }

    /**
     * False when the probe failed or has not finished. True in DOMAIN mode without any /s. In IP
     * modes the answer is whether `markServerRequestOk` has run since the last `requestServer`
     * reset.
     */
    public final boolean canRequestDomain() {
        if (detectedIpStackType == IpStackType.FAILED || detectedIpStackType == IpStackType.NETWORK_UNKNOWN) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(LOG_TAG + "ifCanRequestDomain, \u5f53\u524d currentIpStackType \u4e0d\u5141\u8bb8\u8bf7\u6c42: " + requestIpStackType);
            }
            return false;
        }

        if (requestIpStackType == IpStackType.DOMAIN) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(LOG_TAG + "ifCanRequestDomain, \u5f53\u524d use ip type \u4e3a domain\uff0c\u53ef\u4ee5\u53d1\u8d77\u8bf7\u6c42.");
            }
            return true;
        }

        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug(LOG_TAG + "ifCanRequestDomain, \u5f53\u524d /s \u72b6\u6001: " + serverRequestOk);
        }
        return serverRequestOk;
    }

    public final void fallbackToIpRequest() {
        changeToIpRequestMode();
    }

    /**
     * true: HTTPS is turned off for later /d requests until `refreshNetworkEnv` turns it back on.
     * false: the manager switches to IP request mode.
     */
    public final void onHttpHijacking(boolean httpsDisallowed) {
        if (httpsDisallowed) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(LOG_TAG + "onHttpHijacking, \u5347\u7ea7\u5230 https.");
            }
            this.httpsFallbackAllowed = false;
        } else {
            changeToIpRequestMode();
        }
    }

    /**
     * Requests switch to the detected stack type and the freeze state is cleared. The /s request
     * then runs on the calling thread with the current probe id; if detection failed or is
     * unknown, `requestServer` returns without a request.
     */
    private void changeToIpRequestMode() {
        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug(LOG_TAG + "changeToIpRequestMode, \u5207\u6362\u5230 ip \u8bf7\u6c42\u6a21\u5f0f.");
        }
        requestIpStackType = detectedIpStackType;
        NetworkFreezeManager.getInstance().reset();
        requestServer(GlobalConfig.getInstance().getRequestContext(), probeId);
    }

    public final void setRequestIpStackType(IpStackType type) {
        requestIpStackType = type;
    }

    public final void setDetectedIpStackType(IpStackType type) {
        detectedIpStackType = type;
    }

    /**
     * The only place that sets `serverRequestOk` to true. `requestServer` itself only ever clears
     * it.
     */
    public final void markServerRequestOk() {
        serverRequestOk = true;
    }

    public final IpStackType getDetectedIpStackType() {
        return detectedIpStackType;
    }

    public final String getServerRequestId() {
        return serverRequestId;
    }
}

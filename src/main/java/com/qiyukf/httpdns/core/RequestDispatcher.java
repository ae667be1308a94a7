package com.qiyukf.httpdns.core;

import com.qiyukf.httpdns.GlobalConfig;
import com.qiyukf.httpdns.model.IpStackType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 ip 栈类型选择服务端地址：优先用 /s 下发的地址，否则用 ServerConfig 的
 */
public final class RequestDispatcher {

    private static final RequestDispatcher instance = new RequestDispatcher();

    /**
     * Addresses from the last /s answer. They take precedence over ServerConfig until clear is
     * called.
     */
    private final Map<IpStackType, String> learntHosts = new ConcurrentHashMap<>();

    private RequestDispatcher() {
    }

    public static RequestDispatcher getInstance() {
        return instance;
    }

    /**
     * DOMAIN gives the domain server; IPV4 and IPV6 their addresses; dual stack the IPv6 one.
     */
    public String getServerHost(IpStackType type) {
        // Needs GlobalConfig.init to have run. The config is read on every call.
        ServerConfig config = GlobalConfig.getInstance().getConfig();
        switch (type) {
            case IPV4:
                return learntHosts.getOrDefault(IpStackType.IPV4, config.getIpv4Server());
            case IPV6:
            // Dual stack shares the IPv6 address.
            case IP_DUAL_STACK:
                return learntHosts.getOrDefault(IpStackType.IPV6, config.getIpv6Server());
            // DOMAIN, FAILED and NETWORK_UNKNOWN all use the domain server.
            default:
                return config.getDomainServer();
        }
    }

    /**
     * Keeps the "ipv4" and "ipv6" server addresses of a /s answer.
     */
    public void onServerSettings(String settingsJson) throws JSONException {
        // An answer that does not parse changes nothing. A key missing from the answer keeps any
        // address learnt earlier.
        JSONObject settings = new JSONObject(settingsJson);
        if (settings.has("ipv4")) {
            learntHosts.put(IpStackType.IPV4, settings.getString("ipv4"));
        }
        if (settings.has("ipv6")) {
            learntHosts.put(IpStackType.IPV6, settings.getString("ipv6"));
        }
    }

    /**
     * Drops the learnt addresses, falling back to the settings.
     */
    public void clear() {
        learntHosts.clear();
    }
}

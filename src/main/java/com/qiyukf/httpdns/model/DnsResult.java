/*
 * Holds one host's /d answer: the host, its address list, the ttl in seconds and the request time
 * string, plus a cached flag and a stack type. parse builds results from a response body. The copy
 * constructor gives the copy its own address list, and isCacheable decides whether a result is
 * worth keeping.
 */
package com.qiyukf.httpdns.model;

import com.qiyukf.httpdns.util.DnsLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个 host 的 /d 解析结果
 */
public final class DnsResult {

    private final String host;

    private final List<String> ips;

    private final int ttl;

    private final String requestTime;

    private boolean cached = false;

    private IpStackType ipStackType;

    public DnsResult(String host, List<String> ips, int ttl, String requestTime) {
        this.host = host;
        this.ips = ips;
        this.ttl = ttl;
        this.requestTime = requestTime;
    }

    public DnsResult(DnsResult other) {
        // The new ArrayList means that adding to or removing from the copy's list leaves the
        // original list unchanged.
        this(other.host, new ArrayList<>(other.ips), other.ttl, other.requestTime);
        this.cached = other.cached;
        this.ipStackType = other.ipStackType;
    }

    /**
     * Reads {"dns": [{"host": ..., "ips": [...], "ttl": seconds}]}; a body that does not parse
     * gives an empty list.
     */
    public static List<DnsResult> parse(String body, String requestTime) {
        List<DnsResult> results = new ArrayList<>();
        try {
            JSONArray dns = new JSONObject(body).getJSONArray("dns");
            for (int i = 0; i < dns.length(); i++) {
                JSONObject item = dns.getJSONObject(i);
                // optJSONArray returns null when "ips" is missing, and the null check in the loop
                // then leaves the list empty.
                JSONArray array = item.optJSONArray("ips");
                List<String> ips = new ArrayList<>();
                for (int j = 0; array != null && j < array.length(); j++) {
                    ips.add(array.getString(j));
                }
                // optInt gives 0 when "ttl" is missing, which makes the result not cacheable. A
                // missing "host" throws, and the whole parse returns an empty list.
                results.add(new DnsResult(item.getString("host"), ips, item.optInt("ttl"), requestTime));
            }
        } catch (JSONException e) {
            DnsLogger.LOGGER.error("[DnsResult]parse error: ", e);
            // A single bad item discards every item parsed before it.
            return Collections.emptyList();
        }
        return results;
    }

    /**
     * Only a result with addresses and a positive ttl is cached.
     */
    public boolean isCacheable() {
        // A result with one address and a ttl of 0, or with a positive ttl but no addresses, is
        // not cacheable.
        return !ips.isEmpty() && ttl > 0;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setIpStackType(IpStackType ipStackType) {
        this.ipStackType = ipStackType;
    }

    public String getHost() {
        return host;
    }

    public List<String> getIps() {
        return ips;
    }

    public int getTtl() {
        return ttl;
    }
}

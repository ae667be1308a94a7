/*
 * Persists each result to SharedPreferences under its host name, with the addresses joined by
 * commas, so a result with addresses a and b is stored as "a,b". GlobalConfig.init must already
 * have run, because the context comes from there.
 */
package com.qiyukf.httpdns.network.cache;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.httpdns.GlobalConfig;
import com.qiyukf.httpdns.model.DnsResult;

/**
 * 持久化的解析结果：SharedPreferences 中 host 对应以逗号连接的 ip
 */
public final class HttpDnsCacheStore {

    public static final String PREFS_NAME = "httpdns_cache";

    private static final HttpDnsCacheStore instance = new HttpDnsCacheStore();

    private HttpDnsCacheStore() {
    }

    public static HttpDnsCacheStore getInstance() {
        return instance;
    }

    public void save(DnsResult result) {
        // apply writes to disk in the background without blocking the caller; saving the same host
        // again overwrites the earlier string.
        GlobalConfig.getInstance().getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(result.getHost(), TextUtils.join(",", result.getIps()))
                .apply();
    }
}

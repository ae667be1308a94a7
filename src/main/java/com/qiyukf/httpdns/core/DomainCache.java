/*
 * Keeps the latest resolution result for each host in memory, in one instance shared through
 * getInstance.
 */
package com.qiyukf.httpdns.core;

import com.qiyukf.httpdns.model.DnsResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的解析结果，按 host 保存
 */
public final class DomainCache {

    private static final DomainCache instance = new DomainCache();

    private final Map<String, DnsResult> results = new ConcurrentHashMap<>();

    private DomainCache() {
    }

    public static DomainCache getInstance() {
        return instance;
    }

    public void put(DnsResult result) {
        // A later result for the same host replaces the earlier one; a null host makes
        // ConcurrentHashMap throw.
        results.put(result.getHost(), result);
    }
}

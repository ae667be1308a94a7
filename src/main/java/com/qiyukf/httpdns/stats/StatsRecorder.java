/*
 * Collects /s records, pre-resolve requests and /d results in three in-memory lists, shared
 * through getInstance. CopyOnWriteArrayList lets one thread add while another iterates, but each
 * add copies the whole array. Nothing in this class removes entries, so each list grows with every
 * call.
 */
package com.qiyukf.httpdns.stats;

import com.qiyukf.httpdns.database.model.DnsServerRecord;
import com.qiyukf.httpdns.model.DnsResult;
import com.qiyukf.httpdns.model.PreResolveRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统计：在内存中保存 /s 记录、无网预解析请求和 /d 结果
 */
public final class StatsRecorder {

    private static final StatsRecorder instance = new StatsRecorder();

    private final List<DnsServerRecord> serverRecords = new CopyOnWriteArrayList<>();

    private final List<PreResolveRequest> preResolveRequests = new CopyOnWriteArrayList<>();

    private final List<DnsResult> dnsResults = new CopyOnWriteArrayList<>();

    private StatsRecorder() {
    }

    public static StatsRecorder getInstance() {
        return instance;
    }

    public void onServerRecord(DnsServerRecord record) {
        serverRecords.add(record);
    }

    public void onPreResolve(PreResolveRequest request) {
        preResolveRequests.add(request);
    }

    public void onDnsResult(DnsResult result) {
        dnsResults.add(result);
    }
}

/*
 * Wraps the host list of a request made while there was no network; the list is stored as given,
 * without being copied.
 */
package com.qiyukf.httpdns.model;

import java.util.List;

/**
 * 无网时请求解析的 host 列表
 */
public final class PreResolveRequest {

    private final List<String> hosts;

    public PreResolveRequest(List<String> hosts) {
        this.hosts = hosts;
    }
}

/*
 * Mutable parameter object for one call to a request handler, holding hosts, IPs, a request
 * context, both stack types, a request id and a retry counter. `HttpDnsManager.requestServer`
 * fills it through setters before passing it to `RequestHandler.requestServer`.
 */
package com.qiyukf.httpdns.request;

import android.text.TextUtils;

import com.qiyukf.httpdns.context.RequestContext;
import com.qiyukf.httpdns.model.IpStackType;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求封装
 */
public final class HttpDnsRequest {

    /**
     * Both lists start empty and are never null. `addHost` and `addIp` skip null or empty strings.
     * The getters return these same lists, so changes made through them alter the request.
     */
    private List<String> hosts = new ArrayList<>();

    private List<String> ips = new ArrayList<>();

    private RequestContext requestContext;

    /**
     * 请求 domain server 用的 ip 类型
     */
    private IpStackType requestIpStackType;

    /**
     * Starts at 0 and only grows through `incrementRetryCount`; nothing here resets it.
     */
    private int retryCount = 0;

    private String requestId;

    /**
     * 探测到的网络环境
     */
    private IpStackType detectedIpStackType;

    public HttpDnsRequest() {
    }

    public final void addHost(final String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        hosts.add(host);
    }

    public final void addIp(final String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        ips.add(ip);
    }

    public final IpStackType getRequestIpStackType() {
        return this.requestIpStackType;
    }

    public final void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public final void setRequestIpStackType(IpStackType requestIpStackType) {
        this.requestIpStackType = requestIpStackType;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final IpStackType getDetectedIpStackType() {
        return this.detectedIpStackType;
    }

    public final void setDetectedIpStackType(IpStackType detectedIpStackType) {
        this.detectedIpStackType = detectedIpStackType;
    }

    public final List<String> getHosts() {
        return this.hosts;
    }

    public final List<String> getIps() {
        return this.ips;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final void incrementRetryCount() {
        retryCount++;
    }
}

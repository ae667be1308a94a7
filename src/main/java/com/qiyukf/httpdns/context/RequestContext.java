package com.qiyukf.httpdns.context;

/**
 * 请求上下文，由 GlobalConfig 随请求传递
 */
public final class RequestContext {
}

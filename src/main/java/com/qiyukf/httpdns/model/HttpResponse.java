/*
 * Holds one HTTP call's status code and body; the body is null unless the code is 200.
 */
package com.qiyukf.httpdns.model;

/**
 * 一次 HTTP 请求的结果；code 为 -1 表示请求未完成
 */
public final class HttpResponse {

    private final int code;

    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * Only exactly 200 counts as success, so any other code, including -1, is a failure.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    public String getBody() {
        return body;
    }
}

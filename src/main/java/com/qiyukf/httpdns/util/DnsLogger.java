/*
 * Writes log lines under one fixed tag through a single shared instance. isEnabled reports whether
 * DEBUG is loggable for that tag, so callers can skip building debug text; debug itself writes
 * without checking.
 */
package com.qiyukf.httpdns.util;

import android.util.Log;

/**
 * HTTP DNS 日志，写入 android.util.Log；debug 输出需 `setprop log.tag.HttpDns DEBUG`
 */
public final class DnsLogger {

    public static final DnsLogger LOGGER = new DnsLogger();

    private static final String TAG = "HttpDns";

    private DnsLogger() {
    }

    public boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    public void error(String msg) {
        Log.e(TAG, msg);
    }

    public void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}

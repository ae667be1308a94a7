/*
 * Returns the current time as a string of epoch milliseconds.
 */
package com.qiyukf.httpdns.util;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 当前时间，毫秒
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}

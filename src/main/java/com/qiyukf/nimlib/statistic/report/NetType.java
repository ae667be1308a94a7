/*
 * Declares the network type used in statistics reports; its only value is unknown.
 */
package com.qiyukf.nimlib.statistic.report;

/**
 * 统计上报的网络类型
 */
public enum NetType {
    STAT_NET_TYPE_UNKNOWN
}

/*
 * Gives each stack type a fixed integer for storage, and fromValue maps a stored integer back to
 * its type.
 */
package com.qiyukf.httpdns.model;

/**
 * ip 栈类型；getValue 是 dns_server 表中保存的形式
 */
public enum IpStackType {
    NETWORK_UNKNOWN(0),
    FAILED(1),
    IPV4(2),
    IPV6(3),
    IP_DUAL_STACK(4),
    DOMAIN(5);

    private final int value;

    IpStackType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives NETWORK_UNKNOWN.
     */
    public static IpStackType fromValue(int value) {
        for (IpStackType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unmatched value maps to the same type as 0; for example, fromValue(9) gives
        // NETWORK_UNKNOWN.
        return NETWORK_UNKNOWN;
    }
}

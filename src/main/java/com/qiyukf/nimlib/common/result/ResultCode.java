/*
 * Defines two result codes whose values equal the HTTP success and server error codes.
 */
package com.qiyukf.nimlib.common.result;

/**
 * 结果码
 */
public enum ResultCode {
    K_SUCCEED(200),
    K_FAILED(500);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

package com.bun.supplier;

/**
 * 设备标识获取结果的监听
 */
public interface SupplierListener {
}

package com.bun.supplier;

/**
 * 设备标识提供方
 */
public interface InnerIdSupplier {

    boolean a();

    boolean isSupported();

    void a(SupplierListener listener);

    /**
     * Identifier getters. What each one returns is up to the implementation.
     */
    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    void shutDown();
}

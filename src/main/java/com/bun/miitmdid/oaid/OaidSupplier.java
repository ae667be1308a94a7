/*
 * Supplies device identifiers through the InnerIdSupplier interface. Every method is declared
 * native, so the lookups and the listener handling run in native code. The Java side only keeps
 * the Context from the constructor, a listener slot, an initialized flag and empty-string defaults
 * for oaid, vaid and aaid.
 */
package com.bun.miitmdid.oaid;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class OaidSupplier implements InnerIdSupplier {

    private SupplierListener listener;
    private boolean initialized = false;
    private Context context;
    private String oaid = "";
    private String vaid = "";
    private String aaid = "";

    /**
     * Only stores the context and makes no native call, so building the object does no identifier
     * lookup.
     */
    public OaidSupplier(Context context) {
        this.context = context;
    }

    static native Context access$22500(OaidSupplier p0);

    static native String access$22700(OaidSupplier p0, String p1);

    static native void access$22800(OaidSupplier p0);

    @Override
    public native boolean a();

    @Override
    public native boolean isSupported();

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native String getOAID();

    @Override
    public native String getVAID();

    @Override
    public native String getAAID();

    @Override
    public native String getUDID();

    @Override
    public native void shutDown();

    private native void b();
}

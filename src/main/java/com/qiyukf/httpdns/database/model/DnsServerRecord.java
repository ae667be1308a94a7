/*
 * Holds one row of the `dns_server` table: network type, server content JSON, two IP stack types
 * and a creation timestamp. It can also be passed between components as a Parcelable. Both public
 * constructors stamp `createdAt` with the current time; `DnsServerTable` overwrites it with the
 * stored value when reading. The Parcel form writes the fields in a fixed order and stores the
 * enums by ordinal, with -1 for null.
 */
package com.qiyukf.httpdns.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qiyukf.httpdns.model.IpStackType;

/**
 * Server 表对应的记录
 */
public final class DnsServerRecord implements Parcelable {

    /**
     * Parcelable factory: it rebuilds instances through the protected Parcel constructor and
     * creates typed arrays for the framework.
     */
    public static final Creator<DnsServerRecord> CREATOR = new Creator<DnsServerRecord>() {

        public DnsServerRecord createFromParcel(Parcel source) {
            return new DnsServerRecord(source);
        }

        public DnsServerRecord[] newArray(int size) {
            return new DnsServerRecord[size];
        }
    };

    /**
     * 数据创建时间
     */
    private long createdAt;

    /**
     * 网络类型
     */
    private String networkType;

    /**
     * 内容
     */
    private String contentJson;

    private IpStackType networkEnvironment;

    private IpStackType useEnvironment;

    /**
     * Leaves all fields except `createdAt` null. `DnsServerTable` fills them with the setters
     * after reading a row.
     */
    public DnsServerRecord() {
        this(null, null, null, null);
    }

    public DnsServerRecord(String networkType, String contentJson, IpStackType networkEnvironment, IpStackType useEnvironment) {
        this.networkType = networkType;
        this.contentJson = contentJson;
        this.networkEnvironment = networkEnvironment;
        this.useEnvironment = useEnvironment;
        // Milliseconds since the epoch at construction time. It becomes the `created_at` column
        // when the record is inserted.
        this.createdAt = System.currentTimeMillis();
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setNetworkEnvironment(IpStackType networkEnvironment) {
        this.networkEnvironment = networkEnvironment;
    }

    public final void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public final void setUseEnvironment(IpStackType useEnvironment) {
        this.useEnvironment = useEnvironment;
    }

    public final void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final String getNetworkType() {
        return networkType;
    }

    public final String getContentJson() {
        return contentJson;
    }

    public final IpStackType getUseEnvironment() {
        return useEnvironment;
    }

    public final IpStackType getNetworkEnvironment() {
        return networkEnvironment;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor. Enums go out as
     * `ordinal()`, with -1 standing for null; for example, a null `useEnvironment` writes -1 and
     * reads back as null.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.networkType);
        dest.writeString(this.contentJson);
        dest.writeInt(this.networkEnvironment == null ? -1 : this.networkEnvironment.ordinal());
        dest.writeInt(this.useEnvironment == null ? -1 : this.useEnvironment.ordinal());
        dest.writeLong(this.createdAt);
    }

    /**
     * Indexes `IpStackType.values()` with the stored ordinal. The writing and reading sides must
     * therefore use the same constant order, or a value maps to a different constant.
     */
    protected DnsServerRecord(Parcel in) {
        this.networkType = in.readString();
        this.contentJson = in.readString();
        int tmpNetworkEnvironment = in.readInt();
        this.networkEnvironment = tmpNetworkEnvironment == -1 ? null : IpStackType.values()[tmpNetworkEnvironment];
        int tmpUseEnvironment = in.readInt();
        this.useEnvironment = tmpUseEnvironment == -1 ? null : IpStackType.values()[tmpUseEnvironment];
        this.createdAt = in.readLong();
    }

}

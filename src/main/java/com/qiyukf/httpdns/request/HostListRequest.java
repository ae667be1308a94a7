/*
 * Carries the host names for one domain-resolution request, together with cache and HTTPS flags,
 * and can be sent through a Parcel. `HttpDnsManager` builds it with `setHostList` and `setHttps`
 * and passes it to a request handler.
 */
package com.qiyukf.httpdns.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Host 列表请求
 */
public class HostListRequest implements Parcelable {

    private List<String> hostList;

    private boolean cacheEnabled = false;

    private boolean httpsEnabled = false;

    public HostListRequest() {
    }

    /**
     * Reads in the same order `writeToParcel` writes: host list, cache flag, HTTPS flag. Each flag
     * is one byte, and any nonzero byte means true.
     */
    protected HostListRequest(Parcel in) {
        this.hostList = in.createStringArrayList();
        this.cacheEnabled = in.readByte() != 0;
        this.httpsEnabled = in.readByte() != 0;
    }

    public static final Creator<HostListRequest> CREATOR = new Creator<HostListRequest>() {

        public HostListRequest createFromParcel(Parcel source) {
            return new HostListRequest(source);
        }

        public HostListRequest[] newArray(int size) {
            return new HostListRequest[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.hostList);
        dest.writeByte(this.cacheEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.httpsEnabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public final HostListRequest setHttps(boolean isHttps) {
        this.httpsEnabled = isHttps;
        return this;
    }

    public final List<String> getHostList() {
        return hostList;
    }

    public final void setHostList(List<String> hostList) {
        this.hostList = hostList;
    }

    public final boolean isHttps() {
        return this.httpsEnabled;
    }
}

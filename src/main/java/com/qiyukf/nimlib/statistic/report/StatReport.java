/*
 * Base for a statistic report with typed sub-reports: it holds identity, timing, outcome and
 * network fields and moves them across processes as a Parcel. toMap puts in the shared user and
 * trace ids, then lets the subclass add its own entries through fillMap. writeToParcel and
 * readFromParcel must keep the same field order. The subclass supplies getCreator so the
 * sub-report list can be rebuilt.
 */
package com.qiyukf.nimlib.statistic.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.qiyukf.nimlib.common.result.ResultCode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class StatReport<T extends StatItem> implements Parcelable, Serializable {
    private String userId;
    private String traceId;
    private String sessionId;
    private long startTime;
    private long endTime;
    private boolean success;
    private Integer resultCode;
    private boolean offline;
    private NetType netType;
    private List<T> subReports;
    private Boolean flag;

    /**
     * traceId and subReports keep their null defaults; netType starts as unknown.
     */
    public StatReport() {
        this.userId = null;
        this.sessionId = null;
        this.success = false;
        this.resultCode = null;
        this.startTime = 0;
        this.endTime = 0;
        this.offline = false;
        this.netType = NetType.STAT_NET_TYPE_UNKNOWN;
        this.flag = null;
    }

    /**
     * Runs the no-arg constructor first, so netType and flag, which the parcel does not carry, get
     * their defaults.
     */
    protected StatReport(Parcel in) {
        this();
        readFromParcel(in);
    }

    /**
     * Keeps resultCode in step with success by storing the value of ResultCode.K_SUCCEED or
     * K_FAILED; resultCode stays null until this or a parcel read sets it.
     */
    public final void setSuccess(boolean success) {
        this.success = success;
        this.resultCode = (success ? ResultCode.K_SUCCEED : ResultCode.K_FAILED).getValue();
    }

    /**
     * Null ids are left out rather than stored as null values; the result is whatever fillMap
     * returns for the filled map.
     */
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (userId != null) {
            map.put("user_id", userId);
        }
        if (traceId != null) {
            map.put("trace_id", traceId);
        }
        return fillMap(map);
    }

    public abstract String getReportName();

    public abstract Map<String, Object> fillMap(Map<String, Object> map);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(traceId);
        dest.writeString(sessionId);
        dest.writeByte((byte) (success ? 0x01 : 0x00));
        dest.writeValue(resultCode);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeTypedList(subReports);
        dest.writeByte((byte) (offline ? 0x01 : 0x00));
    }

    public abstract Creator<T> getCreator();

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing either method alone
     * shifts every later field.
     */
    public void readFromParcel(Parcel in) {
        userId = in.readString();
        traceId = in.readString();
        sessionId = in.readString();
        success = in.readByte() != 0x00;
        resultCode = (Integer) in.readValue(Integer.class.getClassLoader());
        startTime = in.readLong();
        endTime = in.readLong();
        subReports = in.createTypedArrayList(getCreator());
        offline = in.readByte() != 0x00;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StatReport<?> that = (StatReport<?>) o;
        return success == that.success &&
                startTime == that.startTime &&
                endTime == that.endTime &&
                Objects.equals(userId, that.userId) &&
                Objects.equals(traceId, that.traceId) &&
                Objects.equals(sessionId, that.sessionId) &&
                Objects.equals(resultCode, that.resultCode) &&
                Objects.equals(subReports, that.subReports);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, traceId, sessionId, success, resultCode, subReports, startTime, endTime);
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setSubReports(List<T> subReports) {
        this.subReports = subReports;
    }

    public final void setOffline(boolean offline) {
        this.offline = offline;
    }

    public final boolean isOffline() {
        return offline;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Neither time is checked: a start of 1000 and an end of 1500 give 500, while an unset end of
     * 0 gives -1000.
     */
    public final long getDuration() {
        return endTime - startTime;
    }

    public final boolean isSuccess() {
        return success;
    }

    public final List<T> getSubReports() {
        return subReports;
    }

}

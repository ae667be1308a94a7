/*
 * Describes one statistic entry by name and content, with a timestamp and a duration. Its send
 * time starts at -1 until setSendTime stores one.
 */
package com.qiyukf.nimlib.statistic.cache;

public final class StatRecord {
    private String name;
    private String content;
    private long timestamp;
    private long sendTime = -1;
    private long duration = 0L;

    /**
     * Stamps the record with the current wall-clock time in milliseconds; only the name, content
     * and duration constructor goes through here.
     */
    private StatRecord(String name) {
        this.name = name;
        this.timestamp = System.currentTimeMillis();
    }

    public StatRecord(String name, String content, long duration) {
        this(name);
        this.content = content;
        this.duration = duration;
    }

    /**
     * Uses the caller's timestamp instead of the current time; duration stays 0 and sendTime stays
     * -1.
     */
    public StatRecord(String name, long timestamp, String content) {
        this.name = name;
        this.content = content;
        this.timestamp = timestamp;
    }

    public final String getName() {
        return name;
    }

    public final void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public final String getContent() {
        return content;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final long getSendTime() {
        return sendTime;
    }

    public final long getDuration() {
        return duration;
    }
}

/*
 * Carries reporting settings (a target url, an event count, an interval, a sample duration and a
 * maximum wait) that are set one by one and then checked together by isValid.
 */
package com.qiyukf.nimlib.statistic.cache;

import android.text.TextUtils;

public final class StatConfig {
    private String url = "https://report.example/";
    private int eventCount = 0;
    private long interval = 0;
    private long sampleDuration = 0;
    private long maxWait = 0;

    /**
     * Every rule must pass: url non-empty, interval within 10000 to 600000 inclusive, eventCount
     * at most 10000, sampleDuration at least 1000 and maxWait at most 600000. A fresh instance
     * fails because interval and sampleDuration start at 0. For example, interval 60000 with
     * sampleDuration 5000 passes.
     */
    public final boolean isValid() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (interval < 10000 || interval > 600000) {
            return false;
        }
        if (eventCount > 10000) {
            return false;
        }
        if (sampleDuration < 1000) {
            return false;
        }
        if (maxWait > 600000) {
            return false;
        }
        return true;
    }

    public final String getUrl() {
        return url;
    }

    public final void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public final void setInterval(long interval) {
        this.interval = interval;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final int getEventCount() {
        return eventCount;
    }

    public final void setSampleDuration(long sampleDuration) {
        this.sampleDuration = sampleDuration;
    }

    public final long getInterval() {
        return interval;
    }

    public final void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public final long getSampleDuration() {
        return sampleDuration;
    }

    public final long getMaxWait() {
        return maxWait;
    }
}

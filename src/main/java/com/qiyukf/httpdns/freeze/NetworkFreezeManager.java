/*
 * Counts consecutive failed /d requests and, when the count reaches MAX_FAILURES, opens a
 * FREEZE_MILLIS window during which isFrozen returns true. Every method synchronizes on the single
 * instance, so the counter and the deadline change together.
 */
package com.qiyukf.httpdns.freeze;

import com.qiyukf.httpdns.model.IpStackType;

/**
 * /d 请求冻结：连续失败 MAX_FAILURES 次后，FREEZE_MILLIS 内不再请求
 */
public final class NetworkFreezeManager {

    private static final int MAX_FAILURES = 3;

    private static final long FREEZE_MILLIS = 60 * 1000;

    private static final NetworkFreezeManager instance = new NetworkFreezeManager();

    private IpStackType ipStackType = IpStackType.NETWORK_UNKNOWN;

    private int failures = 0;

    private long frozenUntil = 0;

    private NetworkFreezeManager() {
    }

    public static NetworkFreezeManager getInstance() {
        return instance;
    }

    /**
     * A new request stack type starts with no failures counted.
     */
    public synchronized void setIpStackType(IpStackType type) {
        // Setting the same type again keeps both the failure count and any active freeze.
        if (type != ipStackType) {
            ipStackType = type;
            reset();
        }
    }

    public synchronized boolean isFrozen() {
        return System.currentTimeMillis() < frozenUntil;
    }

    public synchronized void onRequestFailed() {
        // On the third failure in a row, failures reaches 3 and is reset to 0, and frozenUntil
        // becomes now + 60000, so isFrozen is true for the next minute.
        if (++failures >= MAX_FAILURES) {
            failures = 0;
            frozenUntil = System.currentTimeMillis() + FREEZE_MILLIS;
        }
    }

    public synchronized void onRequestSucceeded() {
        // Only the failure count is cleared; a freeze that is already active still runs until
        // frozenUntil.
        failures = 0;
    }

    public synchronized void reset() {
        failures = 0;
        frozenUntil = 0;
    }
}

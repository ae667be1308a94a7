/*
 * Handles the result of one network probe. If manager.probeId no longer matches this probe's id,
 * the result is dropped. Otherwise it records the detected stack type and the request stack type,
 * then starts a /s request under the same probe id.
 */
package com.qiyukf.httpdns.request;

import com.qiyukf.httpdns.GlobalConfig;
import com.qiyukf.httpdns.model.IpStackType;
import com.qiyukf.httpdns.util.DnsLogger;

/**
 * 一次网络环境探测的结果处理：过期的探测结果丢弃，否则更新 ip 栈类型并发起 /s 请求
 */
final class ProbeCallback implements IpStackDetector.ResultCallback {

    private final HttpDnsManager manager;

    private final String probeId;

    private final IpStackType ipStackType;

    ProbeCallback(HttpDnsManager manager, String probeId, IpStackType ipStackType) {
        this.manager = manager;
        this.probeId = probeId;
        this.ipStackType = ipStackType;
    }

    @Override
    public void onResult(IpStackType type) {
        // Comparing ids means that only the most recently started probe can change the manager's
        // state.
        if (!probeId.equals(manager.probeId)) {
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug(HttpDnsManager.LOG_TAG + "drop stale probe result " + probeId);
            }
            return;
        }
        manager.setDetectedIpStackType(type);
        // Both stack types are set before requestServer, so that the /s request sees them.
        manager.setRequestIpStackType(ipStackType);
        manager.requestServer(GlobalConfig.getInstance().getRequestContext(), probeId);
    }
}

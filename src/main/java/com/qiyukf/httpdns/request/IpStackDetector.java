/*
 * Works out which IP stack can reach the DNS servers and reports exactly one `IpStackType` to the
 * callback. With dual stack disabled in the config, it reports IPV4 without testing. Otherwise it
 * measures latency to the IPv4 and IPv6 server hosts in parallel on `TaskExecutor`, and `detect`
 * blocks the caller until both tasks count down. The reachability flags are never reset, so a
 * reused instance keeps any earlier true result.
 */
package com.qiyukf.httpdns.request;

import com.qiyukf.httpdns.GlobalConfig;
import com.qiyukf.httpdns.core.RequestDispatcher;
import com.qiyukf.httpdns.executor.TaskExecutor;
import com.qiyukf.httpdns.model.IpStackType;
import com.qiyukf.httpdns.network.detect.latency.LatencyTester;

import java.util.concurrent.CountDownLatch;

/**
 * 当前 ip 栈环境探测
 */
public final class IpStackDetector {

    /**
     * Written by the worker tasks and read after `latch.await()`. The `countDown`/`await` pairing
     * makes those writes visible to the thread calling `detect`.
     */
    private boolean ipv4Reachable = false;

	private boolean ipv6Reachable = false;

	private ResultCallback listener;

    public IpStackDetector(ResultCallback callback) {
        listener = callback;
    }

	public final void detect() {
	    if (!GlobalConfig.getInstance().getConfig().isDualStackEnabled()) {
	        // 非双栈下统一按 ipv4 处理
            notifyResult(IpStackType.IPV4);
	        return;
        }

        final String ipv4Host = RequestDispatcher.getInstance().getServerHost(IpStackType.IPV4);
        final String ipv6Host = RequestDispatcher.getInstance().getServerHost(IpStackType.IPV6);
	    // One count per task. Each task counts down whether or not its host proved reachable.
	    final CountDownLatch latch = new CountDownLatch(2);
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                LatencyTester tester = new LatencyTester();
                int latency = tester.measure(ipv4Host);
                // A result of -1 or above 2000 counts as unreachable. For example, 150 sets the
                // flag, while 2500 leaves it false.
                if (latency != -1 && latency <= 2000) {
                    ipv4Reachable = true;
                }
                latch.countDown();
            }
        });

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LatencyTester tester = new LatencyTester();
                int latency = tester.measure(ipv6Host);
                if (latency != -1 && latency <= 2000) {
                    ipv6Reachable = true;
                }
                latch.countDown();
            }
        });

        // The wait has no timeout. If it is interrupted, the stack trace is printed and the result
        // is built from whichever flags were set by then.
        try {
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Both reachable gives IP_DUAL_STACK, IPv6 only gives IPV6, IPv4 only gives IPV4, and
        // neither gives FAILED.
        if (ipv6Reachable && ipv4Reachable) {
            notifyResult(IpStackType.IP_DUAL_STACK);
        } else if (ipv6Reachable) {
            notifyResult(IpStackType.IPV6);
        } else if (ipv4Reachable) {
            notifyResult(IpStackType.IPV4);
        } else  {
            notifyResult(IpStackType.FAILED);
        }
    }

    /**
     * With a null callback the result is silently dropped.
     */
    private void notifyResult(IpStackType type) {
	    if (listener != null) {
	        listener.onResult(type);
        }
    }


    /**
     * 一次探测结果回调
     */
    interface ResultCallback {
        /**
         * 获取到结果后的回调
         *
         * @param type ip 栈类型
         */
        void onResult(IpStackType type);
    }

}

/*
 * Measures how long a TCP connect to a host:port string takes, giving up after three seconds.
 */
package com.qiyukf.httpdns.network.detect.latency;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 测量到服务端 host:port（IPv6 写作 [addr]:port）的 TCP 连接耗时
 */
public final class LatencyTester {

    private static final int TIMEOUT_MILLIS = 3000;

    public LatencyTester() {
    }

    /**
     * Milliseconds taken to connect, or -1 when the host can't be reached.
     */
    public int measure(String host) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            // Splitting at the last colon keeps the colons inside an IPv6 address: "[::1]:80"
            // gives the address "::1" and port 80.
            int colon = host.lastIndexOf(':');
            String address = host.substring(0, colon).replace("[", "").replace("]", "");
            int port = Integer.parseInt(host.substring(colon + 1));
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MILLIS);
            // The start time is taken before parsing, so the result includes parsing; the
            // nanosecond difference divided by 1000000 gives milliseconds.
            return (int) ((System.nanoTime() - start) / 1000000);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}

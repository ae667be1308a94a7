/*
 * Holds three server addresses, fixed at construction, and two switches that can be changed
 * afterwards; both switches start false. RequestDispatcher falls back to these addresses when a /s
 * answer has not supplied one.
 */
package com.qiyukf.httpdns.core;

/**
 * HTTP DNS 服务端配置。地址为 host:port（IPv6 写作 [addr]:port），由调用方给出。
 */
public final class ServerConfig {

    private final String domainServer;

    private final String ipv4Server;

    private final String ipv6Server;

    private boolean httpsEnabled = false;

    private boolean dualStackEnabled = false;

    /**
     * The addresses are stored exactly as given, without any format check, so a malformed one only
     * shows up when it is used.
     */
    public ServerConfig(String domainServer, String ipv4Server, String ipv6Server) {
        this.domainServer = domainServer;
        this.ipv4Server = ipv4Server;
        this.ipv6Server = ipv6Server;
    }

    public String getDomainServer() {
        return domainServer;
    }

    public String getIpv4Server() {
        return ipv4Server;
    }

    public String getIpv6Server() {
        return ipv6Server;
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public boolean isDualStackEnabled() {
        return dualStackEnabled;
    }

    public void setDualStackEnabled(boolean dualStackEnabled) {
        this.dualStackEnabled = dualStackEnabled;
    }
}

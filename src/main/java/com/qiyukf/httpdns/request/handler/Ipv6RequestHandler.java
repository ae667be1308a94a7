/*
 * Request handler that sends requests to the IPv6 server address.
 */
package com.qiyukf.httpdns.request.handler;

import com.qiyukf.httpdns.model.IpStackType;

public final class Ipv6RequestHandler extends RequestHandler {

    public Ipv6RequestHandler() {
        super(IpStackType.IPV6);
    }
}

/*
 * Request handler that sends requests to the IPv4 server address.
 */
package com.qiyukf.httpdns.request.handler;

import com.qiyukf.httpdns.model.IpStackType;

public final class Ipv4RequestHandler extends RequestHandler {

    public Ipv4RequestHandler() {
        super(IpStackType.IPV4);
    }
}

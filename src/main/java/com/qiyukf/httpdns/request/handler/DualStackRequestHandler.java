/*
 * Request handler for dual stack; RequestDispatcher gives it the IPv6 server address.
 */
package com.qiyukf.httpdns.request.handler;

import com.qiyukf.httpdns.model.IpStackType;

public final class DualStackRequestHandler extends RequestHandler {

    public DualStackRequestHandler() {
        super(IpStackType.IP_DUAL_STACK);
    }
}

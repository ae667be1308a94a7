/*
 * Request handler that sends /s and /d requests to the domain server address.
 */
package com.qiyukf.httpdns.request.handler;

import com.qiyukf.httpdns.model.IpStackType;

public final class DomainRequestHandler extends RequestHandler {

    public DomainRequestHandler() {
        super(IpStackType.DOMAIN);
    }
}

/*
 * Sends /s and /d GET requests to the server address that RequestDispatcher picks for this
 * handler's stack type; each subclass only fixes that type. requestServer stores the /s settings
 * in RequestDispatcher and wraps the body in a DnsServerRecord. requestDomain reports the outcome
 * of each /d request to NetworkFreezeManager. Both requests go through get, which reads a body
 * only for status 200 and returns code -1 on an I/O failure.
 */
package com.qiyukf.httpdns.request.handler;

import android.net.Uri;
import android.text.TextUtils;

import com.qiyukf.httpdns.core.RequestDispatcher;
import com.qiyukf.httpdns.database.model.DnsServerRecord;
import com.qiyukf.httpdns.freeze.NetworkFreezeManager;
import com.qiyukf.httpdns.model.HttpResponse;
import com.qiyukf.httpdns.model.IpStackType;
import com.qiyukf.httpdns.request.HostListRequest;
import com.qiyukf.httpdns.request.HttpDnsRequest;
import com.qiyukf.httpdns.util.DnsLogger;
import com.qiyukf.httpdns.util.NetworkUtil;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * /s 和 /d 请求；子类只决定使用哪个服务端地址
 */
public abstract class RequestHandler {

    /**
     * Used for both the connect timeout and the read timeout, so one call can take about 10
     * seconds before failing.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    private final IpStackType serverType;

    protected RequestHandler(IpStackType serverType) {
        this.serverType = serverType;
    }

    /**
     * Asks /s for the server's settings and returns them as the record of the current network
     * type; null when the request fails or the answer is not valid.
     */
    public DnsServerRecord requestServer(HttpDnsRequest request) {
        // /s always uses plain http, while /d uses https when request.isHttps is true.
        HttpResponse response = get("http://" + serverHost() + "/s");
        if (!response.isSuccess()) {
            return null;
        }
        try {
            // The settings are stored before the record is built. A body that is not JSON throws
            // before anything is stored, so the addresses learnt earlier stay in place.
            RequestDispatcher.getInstance().onServerSettings(response.getBody());
        } catch (JSONException e) {
            DnsLogger.LOGGER.error("[RequestHandler]/s answer is not valid: ", e);
            return null;
        }
        // The record holds the active network's TYPE_ value as a string, the raw body and both
        // stack types taken from the request.
        return new DnsServerRecord(NetworkUtil.getNetworkType(), response.getBody(),
                request.getDetectedIpStackType(), request.getRequestIpStackType());
    }

    /**
     * Asks /d for the request's hosts; the outcome is reported to NetworkFreezeManager.
     */
    public HttpResponse requestDomain(HostListRequest request) {
        String scheme = request.isHttps() ? "https://" : "http://";
        // Passing "," as an allowed character keeps the separators literal: hosts x.com and y.com
        // give dn=x.com,y.com.
        String hosts = Uri.encode(TextUtils.join(",", request.getHostList()), ",");
        HttpResponse response = get(scheme + serverHost() + "/d?dn=" + hosts);
        // Any code other than 200, including -1 from an I/O failure, counts toward the freeze.
        if (response.isSuccess()) {
            NetworkFreezeManager.getInstance().onRequestSucceeded();
        } else {
            NetworkFreezeManager.getInstance().onRequestFailed();
        }
        return response;
    }

    private String serverHost() {
        return RequestDispatcher.getInstance().getServerHost(serverType);
    }

    private static HttpResponse get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            // For a status other than 200, the body is not read and is left null.
            if (code != HttpURLConnection.HTTP_OK) {
                return new HttpResponse(code, null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new HttpResponse(code, body.toString("UTF-8"));
        } catch (IOException e) {
            DnsLogger.LOGGER.error("[RequestHandler]" + url + " error: " + e);
            // -1 marks a request that did not complete, for example because of a timeout or a
            // refused connection.
            return new HttpResponse(-1, null);
        } finally {
            if (connection != null) {
                // disconnect runs in finally, so the connection is released on every path,
                // including an early return.
                connection.disconnect();
            }
        }
    }
}

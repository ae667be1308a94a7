/*
 * Holds the process-wide state of the HTTP DNS component: the application context, the server
 * settings and one shared RequestContext. init must run first, because getContext and getConfig
 * return null until it does, and NetworkUtil, HttpDnsCacheStore and RequestDispatcher read them
 * through getInstance. init opens the local database and creates both tables before handing it to
 * DnsServerTable. onServerConfigUpdated passes a successful /s on to HttpDnsManager.
 */
package com.qiyukf.httpdns;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qiyukf.httpdns.context.RequestContext;
import com.qiyukf.httpdns.core.ServerConfig;
import com.qiyukf.httpdns.database.cache.DnsCacheItemTable;
import com.qiyukf.httpdns.database.cache.DnsServerTable;
import com.qiyukf.httpdns.request.HttpDnsManager;

/**
 * HTTP DNS 的启动入口和全局配置
 */
public final class GlobalConfig {

    private static final String DATABASE_NAME = "httpdns.db";

    private static final GlobalConfig instance = new GlobalConfig();

    private final RequestContext requestContext = new RequestContext();

    private Context context;

    private ServerConfig config;

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        return instance;
    }

    /**
     * Keeps the application context and the settings, opens the database, creates the tables and
     * hands the database to DnsServerTable.
     */
    public void init(Context context, ServerConfig config) {
        // The application context is kept instead of the caller's, so a short-lived component is
        // not held by this singleton.
        this.context = context.getApplicationContext();
        this.config = config;
        // openOrCreateDatabase reuses the existing file if there is one, so calling init again
        // does not discard stored data.
        SQLiteDatabase db = this.context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        DnsServerTable.createTable(db);
        DnsCacheItemTable.createTable(db);
        // DnsServerTable receives the database only after both tables have been created.
        DnsServerTable.getInstance().setDatabase(db);
    }

    public Context getContext() {
        return context;
    }

    public ServerConfig getConfig() {
        return config;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * /s 请求成功，允许 ip 模式下的 /d 请求
     */
    public void onServerConfigUpdated() {
        HttpDnsManager.getInstance().markServerRequestOk();
    }
}

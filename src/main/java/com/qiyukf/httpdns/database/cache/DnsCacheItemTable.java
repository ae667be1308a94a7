/*
 * Creates and drops the `dns_cache_item` SQLite table, whose schema keys cached entries by config
 * id, host and network type. The static schema methods act on whatever database they are given.
 * They do nothing for a null database, and they log any SQL failure rather than throwing it. The
 * singleton instance only holds a database handle through `setDatabase`.
 */
package com.qiyukf.httpdns.database.cache;

import android.database.sqlite.SQLiteDatabase;

import com.qiyukf.httpdns.util.DnsLogger;

/**
 * 解析 ip 条目表操作类
 */
@Deprecated
public final class DnsCacheItemTable {

    private static DnsCacheItemTable instance = new DnsCacheItemTable();

    private SQLiteDatabase database;

    private DnsCacheItemTable() {
    }

    public static DnsCacheItemTable getInstance() {
        return instance;
    }

    public final void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Because the statement uses IF NOT EXISTS, calling this again on a database that already has
     * the table is harmless. A failure is logged, so the caller cannot tell from here whether the
     * table exists.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug("[DNSCacheItemManager]createTable: dns_cache_item");
        }
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSCacheItemManager]createTable, error: ", t);
        }
    }

    public static void dropTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug("[DNSCacheItemManager]dropTable: dns_cache_item");
        }
        try {
            db.execSQL(DROP_TABLE);
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSCacheItemManager]dropTable, error: ", t);
        }
    }

    private final static String DROP_TABLE = "DROP TABLE IF EXISTS dns_cache_item";

    /**
     * The UNIQUE clause allows at most one row per (config_id, host, network_type) combination, so
     * a second insert with the same three values fails.
     */
    private final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `dns_cache_item` (" +
            "`config_id` text," +
            "`host` varchar(20)," +
            "`network_type` varchar(20)," +
            "`content_json` text," +
            "`created_at` long, " +
            "UNIQUE(config_id, host, network_type) " +
            ");";

}

/*
 * Stores the server configuration (the record returned by the /s request) in the `dns_server`
 * table, with at most one row per network type. The static `createTable` and `dropTable` work on a
 * database passed in. The instance methods use the handle given to `setDatabase` and quietly do
 * nothing, or return null or false, until that handle is set and open. `createOrUpdate` checks
 * whether a row for the record's network type exists, then updates it or inserts a new one.
 * `queryByNetworkType` rebuilds a `DnsServerRecord` from a row. SQL errors are logged, never
 * thrown.
 */
package com.qiyukf.httpdns.database.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qiyukf.httpdns.database.model.DnsServerRecord;
import com.qiyukf.httpdns.model.IpStackType;
import com.qiyukf.httpdns.util.DnsLogger;

/**
 * 对 server 表进行操作管理
 */
public final class DnsServerTable {

    /**
     * Eagerly created singleton shared by every caller, so `setDatabase` must run before
     * `clearTable`, `createOrUpdate` or `queryByNetworkType` do any work.
     */
    private static DnsServerTable instance = new DnsServerTable();

    private SQLiteDatabase database;

    private DnsServerTable() {
    }

    public static DnsServerTable getInstance() {
        return instance;
    }

    public final void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug("[DNSServerManager]createTable: dns_server");
        }
        try {
            db.execSQL(CREATE_TABLE);
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSServerManager]createTable, error", t);
        }
    }

    public static void dropTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug("[DNSServerManager]dropTable: dns_server");
        }
        try {
            db.execSQL(DROP_TABLE);
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSServerManager]dropTable, error: ", t);
        }
    }

    /**
     * Deletes every row but keeps the table and its schema, so later inserts need no `createTable`
     * call.
     */
    public final void clearTable() {
        if (!isDatabaseOpen()) {
            return;
        }
        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug("[DNSServerManager]clearTable: dns_server");
        }
        try {
            database.execSQL("DELETE FROM dns_server");
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSServerManager]clearTable, error: ", t);
        }
    }

    /**
     * The existence check matters because UNIQUE(network_type) makes a plain insert fail for a
     * network type already stored. A null record, or a closed or unset database, leaves the table
     * untouched.
     */
    public final void createOrUpdate(DnsServerRecord record) {
        if (!isDatabaseOpen()) {
            return;
        }
        if (record == null) {
            return;
        }
        if (DnsLogger.LOGGER.isEnabled()) {
            DnsLogger.LOGGER.debug("[DNSServerManager]createOrUpdate");
        }
        if (isExist(record.getNetworkType())) {
            //执行更新操作
            updateToDb(record);
        } else {
            //执行创建操作
            createToDb(record);
        }
    }

    /**
     * `moveToFirst` is true when at least one row matches. A query error is logged and yields
     * false, which sends `createOrUpdate` down the insert path.
     */
    private boolean isExist(String networkType) {
        if (!isDatabaseOpen()) {
            return false;
        }
        Cursor cursor = null;
        boolean isExist = false;
        try {
            // A null `networkType` bound here matches no row with `=`, so such a record is always
            // treated as new.
            cursor = database.rawQuery(QUERY_SINGLE, new String[]{networkType});
            isExist = cursor.moveToFirst();
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSServerManager]isExist, error: ", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Returns null when the database is closed, when no row matches, or when reading fails. Every
     * matching row overwrites `serverRecord`, so the last one wins, but the UNIQUE constraint
     * limits the result to one row.
     */
    public final DnsServerRecord queryByNetworkType(String type) {
        if (!isDatabaseOpen()) {
            return null;
        }
        Cursor cursor = null;
        DnsServerRecord serverRecord = null;
        try {
            cursor = database.rawQuery("SELECT * FROM dns_server WHERE network_type = ?", new String[]{type});
            while (cursor.moveToNext()) {
                if (cursor != null) {
                    serverRecord = new DnsServerRecord();
                    serverRecord.setNetworkType(cursor.getString(cursor.getColumnIndex("network_type")));
                    serverRecord.setContentJson(cursor.getString(cursor.getColumnIndex("content_json")));
                    // The stored integers are turned back into enum values with
                    // `IpStackType.fromValue`, the inverse of the `getValue` used when writing.
                    serverRecord.setNetworkEnvironment(
                            IpStackType.fromValue(cursor.getInt(cursor.getColumnIndex("network_environment")))
                    );
                    serverRecord.setUseEnvironment(
                            IpStackType.fromValue(cursor.getInt(cursor.getColumnIndex("use_environment")))
                    );
                    // The stored timestamp replaces the time that the `DnsServerRecord`
                    // constructor stamped on the new object.
                    serverRecord.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
                }
            }
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSServerDatabaseManager]queryAll, error: ", t);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return serverRecord;
    }

    /**
     * A null network or use environment makes `getValue()` throw inside the try block. The error
     * is logged and no row is written.
     */
    private void createToDb(DnsServerRecord record) {
        if (!isDatabaseOpen() || record == null) {
            return;
        }
        try {
            // The values are positional, so their order must match the column order in
            // CREATE_TABLE: network_type, network_environment, use_environment, content_json,
            // created_at.
            database.execSQL(
                    "INSERT INTO dns_server VALUES(?, ?, ?, ?, ?)",
                    new Object[]{record.getNetworkType(), record.getNetworkEnvironment().getValue(),
                            record.getUseEnvironment().getValue(), record.getContentJson(), record.getCreatedAt()}
            );
            if (DnsLogger.LOGGER.isEnabled()) {
                DnsLogger.LOGGER.debug("[DNSServerManager]create");
            }
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSServerDatabaseManager]save error: " + t.getMessage());
        }
    }

    /**
     * `created_at` is not in the SET list, so an updated row keeps the time of its first insert.
     */
    private void updateToDb(DnsServerRecord record) {
        if (!isDatabaseOpen() || record == null) {
            return;
        }
        try {
            database.execSQL(
                    "UPDATE dns_server SET content_json = ? " +
                            ",network_environment = ? " +
                            ",use_environment = ? " +
                            " WHERE network_type = ?",
                    new Object[]{record.getContentJson(), record.getNetworkEnvironment().getValue(),
                            record.getUseEnvironment().getValue(), record.getNetworkType()}
            );
        } catch (Throwable t) {
            DnsLogger.LOGGER.error("[DNSServerDatabaseManager]save error: ", t);
        }
    }

    /**
     * Every instance method goes through this guard, so a null handle or a closed database turns
     * each operation into a no-op.
     */
    private boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }


    private static final String DROP_TABLE = "DROP TABLE IF EXISTS dns_server";

    /**
     * Both environment columns hold the integer from `IpStackType.getValue()`, not the enum
     * ordinal used in the Parcel form.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `dns_server` (" +
            "`network_type` varchar(20)," +
            "`network_environment` integer," +
            "`use_environment` integer," +
            "`content_json` text," +
            "`created_at` long, " +
            "UNIQUE(network_type) " +
            ");";

    /**
     * Used only by `isExist`. The row content is ignored there; only whether a row matches counts.
     */
    private static final String QUERY_SINGLE = "SELECT * FROM dns_server where network_type= ? ";

}

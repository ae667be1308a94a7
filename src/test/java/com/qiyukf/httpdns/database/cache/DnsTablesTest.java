/*
 * Tests the SQLite tables behind the DNS cache against a database file opened by Robolectric, plus
 * the Parcel round trip of two model types. DnsServerTable is a singleton that works on whatever
 * database setDatabase gives it and keeps one row per network type: a second write for the same
 * type replaces content and environments but keeps the first creation time. Without a database its
 * writes do nothing and its reads return null. The static createTable and dropTable helpers take
 * the database directly.
 */
package com.qiyukf.httpdns.database.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.qiyukf.httpdns.database.model.DnsServerRecord;
import com.qiyukf.httpdns.model.IpStackType;
import com.qiyukf.httpdns.request.HostListRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DnsTablesTest {

    private SQLiteDatabase db;

    /**
     * A singleton, so setUp points it at this test's database before any use.
     */
    private final DnsServerTable table = DnsServerTable.getInstance();

    @Before
    public void setUp() {
        db = RuntimeEnvironment.getApplication().openOrCreateDatabase("tables.db", Context.MODE_PRIVATE, null);
        table.setDatabase(db);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Looks the name up in sqlite_master; moveToFirst() is true only if a row matched, and
     * try-with-resources closes the cursor.
     */
    private boolean tableExists(String name) {
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    @Test
    public void serverTableKeepsOneRecordPerNetworkType() {
        DnsServerTable.createTable(db);
        // The first record gets creation time 1000 so the test can see which time survives the
        // update.
        DnsServerRecord first = new DnsServerRecord("1", "{\"a\":1}", IpStackType.IPV4, IpStackType.DOMAIN);
        first.setCreatedAt(1000L);
        table.createOrUpdate(first);
        // Same network type "1", so this replaces the first row's content and environments instead
        // of adding a second row.
        table.createOrUpdate(new DnsServerRecord("1", "{\"a\":2}", IpStackType.IP_DUAL_STACK, IpStackType.IPV6));

        DnsServerRecord stored = table.queryByNetworkType("1");
        assertEquals("{\"a\":2}", stored.getContentJson());
        assertEquals(IpStackType.IP_DUAL_STACK, stored.getNetworkEnvironment());
        assertEquals(IpStackType.IPV6, stored.getUseEnvironment());
        // The creation time is still 1000 from the first write.
        assertEquals(1000L, stored.getCreatedAt());
        assertNull(table.queryByNetworkType("0"));

        // clearTable removes the rows but keeps the table; only dropTable removes the table
        // itself.
        table.clearTable();
        assertNull(table.queryByNetworkType("1"));
        assertTrue(tableExists("dns_server"));
        DnsServerTable.dropTable(db);
        assertFalse(tableExists("dns_server"));
    }

    @Test
    public void serverTableDoesNothingWithoutAnOpenDatabase() {
        DnsServerTable.createTable(db);
        // With no database set, the write below does nothing and the query returns null.
        table.setDatabase(null);
        table.createOrUpdate(new DnsServerRecord("1", "{}", IpStackType.IPV4, IpStackType.DOMAIN));
        assertNull(table.queryByNetworkType("1"));
        // After the database is restored the row is still missing, so the earlier write really did
        // nothing.
        table.setDatabase(db);
        assertNull(table.queryByNetworkType("1"));
    }

    @Test
    public void cacheItemTableIsCreatedAndDropped() {
        DnsCacheItemTable.createTable(db);
        assertTrue(tableExists("dns_cache_item"));
        DnsCacheItemTable.dropTable(db);
        assertFalse(tableExists("dns_cache_item"));
    }

    @Test
    public void parcelRoundTrips() {
        // The null use environment must come back as null.
        DnsServerRecord record = new DnsServerRecord("1", "{}", IpStackType.IPV6, null);
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts from the first written value.
        parcel.setDataPosition(0);
        DnsServerRecord read = DnsServerRecord.CREATOR.createFromParcel(parcel);
        assertEquals("1", read.getNetworkType());
        assertEquals("{}", read.getContentJson());
        assertEquals(IpStackType.IPV6, read.getNetworkEnvironment());
        assertNull(read.getUseEnvironment());
        assertEquals(record.getCreatedAt(), read.getCreatedAt());

        // setHttps returns the request, so the call can be chained.
        HostListRequest request = new HostListRequest().setHttps(true);
        request.setHostList(Arrays.asList("a.test", "b.test"));
        parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        HostListRequest readRequest = HostListRequest.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("a.test", "b.test"), readRequest.getHostList());
        assertTrue(readRequest.isHttps());
    }
}

/*
 * Tests StatReport through a small subclass: its map output, Parcel round trip, equality and
 * result code, plus the bounds StatConfig.isValid checks. toMap holds the ids that were set,
 * followed by the keys the subclass adds in fillMap, which here is only the duration. Sub-reports
 * travel in the parcel through the creator the subclass supplies, so Item needs value equality for
 * the lists to compare.
 */
package com.qiyukf.nimlib.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.qiyukf.nimlib.common.result.ResultCode;
import com.qiyukf.nimlib.statistic.cache.StatConfig;
import com.qiyukf.nimlib.statistic.report.StatItem;
import com.qiyukf.nimlib.statistic.report.StatReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class StatReportTest {

    /**
     * The smallest parcelable sub-report: one name, with equality by name so lists read back from
     * a parcel compare equal.
     */
    static class Item extends StatItem {
        final String name;

        Item(String name) {
            this.name = name;
        }

        /**
         * Reads back the single string that writeToParcel writes.
         */
        static final Creator<Item> CREATOR = new Creator<Item>() {
            public Item createFromParcel(Parcel in) {
                return new Item(in.readString());
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && Objects.equals(name, ((Item) o).name);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name);
        }
    }

    static class Report extends StatReport<Item> {
        Report() {
        }

        /**
         * The parent constructor reads all the report's fields, including sub-reports, from the
         * parcel.
         */
        Report(Parcel in) {
            super(in);
        }

        public String getReportName() {
            return "login";
        }

        /**
         * Adds only the duration to the map built by toMap.
         */
        public Map<String, Object> fillMap(Map<String, Object> map) {
            map.put("duration", getDuration());
            return map;
        }

        /**
         * The creator used to read this report's Item sub-reports from a parcel.
         */
        public Parcelable.Creator<Item> getCreator() {
            return Item.CREATOR;
        }
    }

    /**
     * Writes the report and rewinds the parcel so it can be read from the start.
     */
    private static Parcel written(Report report) {
        Parcel parcel = Parcel.obtain();
        report.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void toMapHoldsSetIdsThenSubclassKeys() {
        // Start 1000 and end 1500 give a duration of 500L; with no user id set, the map holds no
        // "user_id" key.
        Report report = new Report();
        report.setStartTime(1000);
        report.setEndTime(1500);
        Map<String, Object> expected = new HashMap<>();
        expected.put("duration", 500L);
        assertEquals(expected, report.toMap());

        // Once a user id is set it appears under "user_id" next to the duration.
        report.setUserId("u1");
        expected.put("user_id", "u1");
        assertEquals(expected, report.toMap());
    }

    @Test
    public void setSuccessWritesTheMatchingResultCode() {
        Report report = new Report();
        for (boolean success : new boolean[]{true, false}) {
            report.setSuccess(success);
            assertEquals(success, report.isSuccess());
            Parcel parcel = written(report);
            // Skips the three strings and one byte written first, so the next value read is the
            // result code.
            parcel.readString();
            parcel.readString();
            parcel.readString();
            parcel.readByte();
            ResultCode code = success ? ResultCode.K_SUCCEED : ResultCode.K_FAILED;
            assertEquals(code.getValue(), parcel.readValue(Integer.class.getClassLoader()));
        }
    }

    @Test
    public void parcelRoundTripWithSubReportsIsEqual() {
        Report report = new Report();
        report.setUserId("u1");
        report.setSessionId("s1");
        report.setSuccess(true);
        report.setStartTime(1000);
        report.setEndTime(1500);
        report.setOffline(true);
        report.setSubReports(Arrays.asList(new Item("a"), new Item("b")));

        // The parcel round trip keeps every field, so the copy is equal, has the same hash and
        // keeps sub-reports and the offline flag.
        Report read = new Report(written(report));
        assertEquals(report, read);
        assertEquals(report.hashCode(), read.hashCode());
        assertEquals(Arrays.asList(new Item("a"), new Item("b")), read.getSubReports());
        assertTrue(read.isOffline());

        // Success is part of equality: changing it on the copy makes the two reports differ.
        read.setSuccess(false);
        assertFalse(report.equals(read));
    }

    @Test
    public void statConfigIsValidOnlyInsideEveryBound() {
        // The defaults fail. The checks below put interval at 10000 to 600000, event count at most
        // 10000, sample duration at least 1000, max wait at most 600000 and a non-empty URL.
        assertFalse(new StatConfig().isValid());
        assertTrue(config(10000, 10000, 1000, 600000).isValid());
        assertFalse(config(9999, 0, 1000, 0).isValid());
        assertFalse(config(600001, 0, 1000, 0).isValid());
        assertFalse(config(10000, 10001, 1000, 0).isValid());
        assertFalse(config(10000, 0, 999, 0).isValid());
        assertFalse(config(10000, 0, 1000, 600001).isValid());
        StatConfig noUrl = config(10000, 0, 1000, 0);
        noUrl.setUrl("");
        assertFalse(noUrl.isValid());
    }

    /**
     * Leaves the URL at its default; only the four bounds are set.
     */
    private static StatConfig config(long interval, int eventCount, long sampleDuration, long maxWait) {
        StatConfig config = new StatConfig();
        config.setInterval(interval);
        config.setEventCount(eventCount);
        config.setSampleDuration(sampleDuration);
        config.setMaxWait(maxWait);
        return config;
    }
}

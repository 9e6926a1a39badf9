/*
 * Keeps an in-memory list of read records searched by book id, plus timestamps that callers set.
 */
package com.qq.reader.module.bookshelf;

import java.util.ArrayList;
import java.util.List;

/**
 * The books whose new chapters the shelf has pointed out, so that each is pointed out once.
 */
public class ReadRecordStore {
    private final List<ReadRecord> records = new ArrayList<ReadRecord>();
    private long lastTimestamp;
    private long recordTime;

    public static class ReadRecord {
        private final long bookId;
        private final long time;

        public ReadRecord(long bookId, long time) {
            this.bookId = bookId;
            this.time = time;
        }
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public boolean isRecorded(long bookId) {
        // Scans in insertion order and returns true at the first record whose bookId matches, so
        // duplicate records do not change the answer.
        for (ReadRecord record : records) {
            if (record.bookId == bookId) {
                return true;
            }
        }
        return false;
    }

    public void addRecord(ReadRecord record) {
        // Appends without checking isRecorded, so the same book can be stored more than once.
        records.add(record);
    }
}

package com.qq.reader.common.monitor.model;

/**
 * The channel a book came in by: its id and the channel's value, kept by MonitorCache.
 */
public class MonitorRecord {
    private final String id;
    private final String value;

    public MonitorRecord(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

package com.qq.reader.liveshow.model.filter;

/**
 * Live-room messages pass through filters before they show; a FilterItem is one message in a
 * filter's queue.
 */
public interface MessageFilter {
    interface FilterItem {
    }
}

/*
 * Linked deque adapted to the MessageQueue contract: add appends at the tail up to an optional
 * limit, addToFirst pushes to the head, and get blocks until an item is present, so producer
 * threads and a consumer thread can share one instance.
 */
package com.qq.reader.liveshow.model.filter.queue.impl;

import com.qq.reader.liveshow.model.filter.MessageFilter.FilterItem;
import com.qq.reader.liveshow.model.filter.queue.MessageQueue;
import com.qq.reader.liveshow.utils.SxbLog;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Blocking队列 消息队列
 */
public class MessageBlockingQueue extends LinkedBlockingDeque implements MessageQueue {
    private static final String TAG = "MessageBlockingDeque";

    private int max = Integer.MAX_VALUE;

    public MessageBlockingQueue() {
        super();
    }

    public MessageBlockingQueue(int max) {
        super();
        this.max = max;
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public boolean add(FilterItem item) {
        boolean result = false;
        // At or above max the item is dropped and false is returned; the deque's own capacity is
        // Integer.MAX_VALUE, so put only waits at that size.
        if (size() < max) {
            try {
                put(item);
                result = true;
            } catch (InterruptedException e) {
                SxbLog.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    @Override
    public boolean addToFirst(FilterItem item) {
        boolean result = false;
        if (size() <= Integer.MAX_VALUE - 1) {
            try {
                putFirst(item);
                result = true;
            } catch (InterruptedException e) {
                SxbLog.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    @Override
    public FilterItem get() {
        FilterItem item = null;
        try {
            // Blocks until an item arrives; on interrupt it logs and returns null, so callers must
            // handle null.
            item = (FilterItem) take();
        } catch (InterruptedException e) {
            SxbLog.e(TAG, e.getMessage());
        }
        return item;
    }
}

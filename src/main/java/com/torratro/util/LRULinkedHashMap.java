/*
 * A map of at most maxSize entries in access order, which evicts the least recently used entry.
 */
package com.torratro.util;

import java.util.LinkedHashMap;

/**
 * 按访问顺序排列、最多保存 maxSize 项的表：超出时丢掉最久未用的一项
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LRULinkedHashMap(int maxSize) {
        // The true flag orders entries by access, not by insertion.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Entry<K, V> eldest) {
        return size() > maxSize;
    }
}

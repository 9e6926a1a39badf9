/*
 * Keeps at most one detached view per layout id, in an LRULinkedHashMap sized by the constructor
 * argument. putView stores or replaces the view for an id. takeView hands that view out once and
 * removes it, returning null when none is stored.
 */
package com.qq.reader.view.slot;

import android.view.View;

import com.torratro.util.LRULinkedHashMap;

import java.util.Map;

public class SlotViewCache {

    private LRULinkedHashMap<Integer, View> views;

    SlotViewCache(int maxSize) {
        views = new LRULinkedHashMap<>(maxSize);
    }

    void putView(int layoutId, View view) {
        views.put(layoutId, view);
    }

    View takeView(int layoutId) {
        if (views.size() <= 0)
            return null;

        View view = null;
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            int key = entry.getKey();
            if (key == layoutId) {
                view = entry.getValue();
                break;
            }
        }
        if (view == null)
            return null;
        else {
            views.remove(layoutId);
            return view;
        }
    }

}

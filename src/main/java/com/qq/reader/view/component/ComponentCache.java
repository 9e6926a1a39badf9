/*
 * Holds detached components, each with the time it was added, up to maxSize entries, so a
 * container can reuse one of a wanted kind instead of building a new one. put evicts by oldest
 * time and resets what it drops; pollByHash removes and returns the first entry whose stable hash
 * matches.
 */
package com.qq.reader.view.component;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComponentCache {

    private HashMap<Component, Long> timestamps;
    private int maxSize;

    ComponentCache(int maxSize) {
        this.maxSize = maxSize;
        timestamps = new HashMap<>(maxSize);
    }

    void put(Component component) {
        // 容量不足时移除最早放入的组件
        while (timestamps.size() >= maxSize) {
            Component oldest = null;
            long minTime = Long.MAX_VALUE;
            Iterator<Map.Entry<Component, Long>> it = timestamps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Component, Long> fuck = it.next();
                if (fuck.getValue() < minTime) {
                    minTime = fuck.getValue();
                    oldest = fuck.getKey();
                }
            }
            if (oldest != null) {
                timestamps.remove(oldest);
                oldest.reset();
            }
        }
        // Putting a component that is already present only gives it a new time, not a second
        // entry.
        timestamps.put(component, System.currentTimeMillis());
    }

    Component pollByHash(int componentId) {
        if (timestamps.size() > 0) {
            // Iteration follows hash-map order, so when several components of the same kind are
            // cached, which one comes back is not fixed. Returning right after remove keeps the
            // loop from going on over a changed map.
            for (Component component : timestamps.keySet()) {
                if (component.getStableHash() == componentId) {
                    timestamps.remove(component);
                    return component;
                }
            }
        }
        return null;
    }

    public void clear() {
        timestamps.clear();
    }

}

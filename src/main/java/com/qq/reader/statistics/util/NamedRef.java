/*
 * Pairs a display name with a weak, hash-keyed reference to the named object.
 */
package com.qq.reader.statistics.util;

public final class NamedRef {
    public String name;
    public HashWeakReference<Object> key;

    public NamedRef(String name, Object key) {
        this.name = name;
        this.key = new HashWeakReference<>(key);
    }

}

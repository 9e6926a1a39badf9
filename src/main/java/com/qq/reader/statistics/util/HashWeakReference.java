/*
 * Weak reference that records its referent's hashCode when constructed, so the hash stays fixed
 * after the referent is collected. Two such references count as equal when their stored hashes
 * match. The referent must be non-null.
 */
package com.qq.reader.statistics.util;

import java.lang.ref.WeakReference;

public class HashWeakReference<T> extends WeakReference<T> {
    private int hash = 0;

    public HashWeakReference(T referent) {
        super(referent);
        hash = referent.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof HashWeakReference) {
            return o.hashCode() == hashCode();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return get() == null ? super.toString() : get().toString();
    }
}

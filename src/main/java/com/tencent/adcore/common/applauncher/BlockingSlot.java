/*
 * Hands one value from one thread to another: put stores it under the lock and wakes one waiter,
 * and take blocks until a non-null value is present, then returns it and empties the slot. A
 * second put before a take overwrites the unread value.
 */
package com.tencent.adcore.common.applauncher;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingSlot<T> {
    private volatile T value;

    final Lock lock = new ReentrantLock();

    final Condition condition = lock.newCondition();

    public void put(T value) {
        lock.lock();
        try {
            this.value = value;
            if (value != null) {
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    public T take() throws InterruptedException {
        lock.lock();
        try {
            while (value == null) {
                condition.await();
            }
            T result = value;
            value = null;
            return result;
        } finally {
            lock.unlock();
        }
    }
}

/*
 * Keeps one process-wide list of listeners under the instance's lock and calls each of them when
 * notifyAccountChanged runs.
 */
package com.qq.reader.appconfig.account;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the signed-in user changes, so that what is kept per user is dropped.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();

    private final List<AccountListener> listeners = new ArrayList<AccountListener>();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(AccountListener listener) {
        // Adding the same listener twice leaves a single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    public void notifyAccountChanged() {
        // Iterating a copy lets listeners such as AccountBase remove themselves during the
        // callback, and it runs the callbacks outside the lock.
        List<AccountListener> copy;
        synchronized (this) {
            copy = new ArrayList<AccountListener>(listeners);
        }
        for (AccountListener listener : copy) {
            listener.onAccountChanged();
        }
    }
}

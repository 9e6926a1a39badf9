/*
 * Supplies a Callable that does nothing and always returns null.
 */
package com.qq.e.downloader;

import java.util.concurrent.Callable;

class NullCallable implements Callable {
    @Override
    public Object call() {
        return null;
    }
}

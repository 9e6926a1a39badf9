/*
 * A static close helper that is never instantiated; only an IOException from close can be
 * swallowed, and unchecked exceptions always reach the caller.
 */
package com.torratro.bitmaphelper.references;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a Closeable, optionally swallowing the IOException it throws.
 */
public final class Closeables {
    private Closeables() {
    }

    public static void close(Closeable closeable, boolean swallowIOException) throws IOException {
        // A null closeable is skipped, so callers need no null check.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            if (!swallowIOException) {
                throw e;
            }
        }
    }
}

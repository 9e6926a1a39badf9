package com.torratro.bitmaphelper;

import java.io.Closeable;

/**
 * A value that holds resources until it is closed.
 */
public abstract class CloseableValue implements Closeable {
    @Override
    public abstract void close();

    public abstract boolean isClosed();
}

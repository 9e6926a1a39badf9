/*
 * Gives each thread its own reusable StringBuilder, emptied on every obtain.
 */
package com.torratro.downloader.core;

/**
 * A StringBuilder a thread, emptied for each use.
 */
public class BuilderPool {
    private static final ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    public static StringBuilder obtain() {
        StringBuilder builder = builders.get();
        // A second obtain on the same thread returns this same builder and clears it, so a caller
        // must be done with its text first.
        builder.setLength(0);
        return builder;
    }
}

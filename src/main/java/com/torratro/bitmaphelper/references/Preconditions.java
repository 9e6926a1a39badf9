/*
 * Static guards that throw a bare exception of the matching kind, with no message, when a check
 * fails, and otherwise return normally.
 */
package com.torratro.bitmaphelper.references;

/**
 * Argument and state checks of the bitmap references.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Returns its argument unchanged, so the check can wrap an expression inside an assignment.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}

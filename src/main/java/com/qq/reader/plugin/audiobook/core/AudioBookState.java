/*
 * Holds one mutable static int that is shared by all code in the process that uses the class.
 */
package com.qq.reader.plugin.audiobook.core;

public final class AudioBookState {
    public static int state;
}

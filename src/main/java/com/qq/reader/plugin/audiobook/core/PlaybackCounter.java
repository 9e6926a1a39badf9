/*
 * Holds one process-wide mutable counter in a static field, with no synchronization.
 */
package com.qq.reader.plugin.audiobook.core;

public final class PlaybackCounter {
	public static int counter = 0;
}

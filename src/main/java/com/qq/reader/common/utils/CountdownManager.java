/*
 * Keeps one countdown TickTimer per integer id in a static map. Starting an id replaces any timer
 * already under it, and cancelling stops it and removes it, while formatTime turns milliseconds
 * into mm:ss text.
 */
package com.qq.reader.common.utils;

import android.util.SparseArray;

public class CountdownManager {

	private static SparseArray<TickTimer> timers = new SparseArray<TickTimer>();

	public static void cancelTimer(int id) {
		TickTimer timer = getTimer(id);
		if (timer != null) {
			timer.cancel();
			timer.setRunning(false);
			if (timers != null) {
				timers.remove(id);
			}
		}
	}
	
	public static void removeFinishedTimer(int id) {
		TickTimer timer = getTimer(id);
		if (timer != null) {
			// Only timers whose running flag is false are removed, so a running one stays
			// registered.
			if (!timer.isRunning()) {
				if (timers != null) {
					timers.remove(id);
				}
			}
		}
	}
	
	public static TickTimer getTimer(int id) {
		return timers != null ? timers.get(id) : null;
	}
	
	public static void startTimer(int id, int second, TickTimer.Listener tickListener, int tickInterval) {

		// A length of zero or less cancels any timer under this id instead of starting one.
		if (second > 0) {
			if (getTimer(id) != null) {
				cancelTimer(id);
			}

			TickTimer timer = new TickTimer(second, 1000, tickInterval);
			timer.setListener(tickListener);
			timer.start();
			timer.setRunning(true);
			putTimer(id, timer);
		}
		else {
			cancelTimer(id);
		}
	}

	private static void putTimer(int id, TickTimer timer) {
		timers.put(id, timer);
	}

	/**
	 * 毫秒到分秒转换
	 */
	public static String formatTime(long millisecond) {
		// Example: 125000 ms gives minute 2 and second 5, so "02:05". Minutes of 100 or more print
		// all their digits.
		long minute = millisecond / (60 * 1000);
		long secondSum = millisecond % (60 * 1000);
		long second = secondSum / 1000;
		return ((minute < 10) ? "0" + minute : minute + "") + ":"
				+ ((second < 10) ? "0" + second : second + "");
	}

}

/*
 * Global debug switch: when true, clicks on a null view show a toast and events also carry their
 * full page and view paths.
 */
package com.qq.reader.statistics;

public class StatConfig {
	public static boolean debugEnabled = false;
}

/*
 * Returns the first argument unless it is null, otherwise the second.
 */
package com.qq.reader.statistics.util;

public class Defaults {

	public static <T> T firstNonNull(T first, T second) {
		return first == null ? second : first;
	}

}

/*
 * Throws IllegalArgumentException whose message is String.format(messageTemplate, messageArgs)
 * when expression is false, and does nothing otherwise.
 */
package com.qq.reader.common.utils;

public class Preconditions {
	public static void checkArgument(boolean expression, String messageTemplate,
			Object... messageArgs) {
		if (!expression) {
			throw new IllegalArgumentException(String.format(messageTemplate,
					messageArgs));
		}
	}
}

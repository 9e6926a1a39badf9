/*
 * Marker IOException subtype with no fields or constructors of its own, so callers can catch it
 * separately.
 */
package com.qq.reader.common.conn.http;

import java.io.IOException;

/**
 * 断点信息的异常
 * 
 */
public class RangeException extends IOException {
	private static final long serialVersionUID = 1L;

}

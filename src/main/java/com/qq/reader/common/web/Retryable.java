/*
 * Single-method contract for objects that can be asked to retry.
 */
package com.qq.reader.common.web;

public interface Retryable
{
	void retry();
}

/*
 * Callback that receives a page action described by a single query string.
 */
package com.qq.reader.common.web;

public interface WebActionListener
{
	public void doPageAction(String queryCur);
}

/*
 * Asks whether a book needs payment by sending its id to the need-pay URL, and returns the JSON
 * reply through the callback.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 是否需要付费
 *
 */
public class BookNeedPayTask extends ReaderProtocolJSONTask
{

	public BookNeedPayTask(long bid, ReaderTaskCallback readerTaskCallback)
	{
		super(readerTaskCallback);
		// The base URL must already end with a separator, since "bid=" is appended directly.
		mUrl = AppConfig3.needPayUrl + "bid=" + bid;
	}

}

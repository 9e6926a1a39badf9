/*
 * Sets up a JSON protocol task whose URL queries the nativepage/popinfo/query endpoint for one
 * book and qType.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class VoteInfoGetTask extends ReaderProtocolJSONTask {
	public VoteInfoGetTask(ReaderTaskCallback in_callback, String bookId, String qType) {
		super(in_callback);
		// Both values go in unencoded, so bookId "123" and qType "1" yield baseUrl +
		// "nativepage/popinfo/query?bid=123&qtype=1".
		mUrl = AppConfig3.baseUrl + "nativepage/popinfo/query?bid=" + bookId + "&qtype=" + qType;
	}
}

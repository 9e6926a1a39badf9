/*
 * Protocol task that keeps whatever ReaderProtocolTask sets up from the given params, then
 * replaces the request URL with a fixed text file address.
 */
package com.qq.reader.common.readertask.protocol.debug;

import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskParams;

public class DebugOnlineReadTask extends ReaderProtocolTask {

	public DebugOnlineReadTask(ReaderTaskParams params) {
		super(params);
		mUrl = "http://downloads.example/DWN/monitors.txt";
	}
}

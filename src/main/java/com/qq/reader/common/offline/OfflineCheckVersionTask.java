/*
 * Protocol task that requests version.txt from the configured server and hands the listener to the
 * parent task, which reports the response.
 */
package com.qq.reader.common.offline;

import com.qq.reader.appconfig.ServerConfig;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;

/**
 * 用于检查服务器端是否有对应的离线压缩包
 *
 */
public class OfflineCheckVersionTask  extends ReaderProtocolTask {

	public OfflineCheckVersionTask(ProtocolTaskListener protocolTaskListener) {
		super(protocolTaskListener);
		// The address is the server base URL with /version.txt appended.
		mUrl = ServerConfig.serverUrl + "/version.txt";
	}

}

/*
 * Requests the config the server hands out, sending the current patch version as a query
 * parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Config下发
 */
public class ReaderConfigTask extends ReaderProtocolJSONTask {

	public ReaderConfigTask(String patchVersion, ReaderTaskCallback callback) {
		super(callback);
		setFailedType(1);
		// patchVersion is concatenated unencoded, so a null value is sent as the text null.
		mUrl = AppConfig3.READER_CONFIG_URL + "?patchversion=" + patchVersion;
	}
}

/*
 * Asks the server whether log upload is permitted for the given uin.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Xlog权限获取
 */
public class ReaderXlogPermissionTask extends ReaderProtocolJSONTask {

	public ReaderXlogPermissionTask(String uin, ReaderTaskCallback callback) {
		super(callback);
		// uin goes into the query unencoded; a null uin becomes the literal text null.
		mUrl = AppConfig3.XLOG_PERMISSION_URL + "?uin=" + uin;
	}
}

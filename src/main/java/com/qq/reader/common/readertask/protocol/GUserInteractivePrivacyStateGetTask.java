/*
 * Fetches the user's interaction privacy state from one configured URL; it takes no parameters, so
 * every instance issues the same request.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GUserInteractivePrivacyStateGetTask extends ReaderProtocolJSONTask {
	public GUserInteractivePrivacyStateGetTask(ReaderTaskCallback taskListener) {
		super(taskListener);
		mUrl = AppConfig3.privacyStateUrl;
	}
}

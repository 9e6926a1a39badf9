package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Sets who may see the user's interactions (priStatus); GUserInteractivePrivacyStateGetTask reads
 * it back.
 */
public class UpdateUserInteractivePrivacyStateTask extends ReaderProtocolJSONTask {
	public UpdateUserInteractivePrivacyStateTask(ReaderTaskCallback taskListener, int status) {
		super(taskListener);
		mUrl = AppConfig3.UPDATE_PRIVACY_STATE_URL + status;
	}
}

/*
 * Queries check-in information from the API host with a fixed adPositionId, sent as POST with
 * failed type 1.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GetSignInfoTask extends ReaderProtocolJSONTask {

	public GetSignInfoTask(ReaderTaskCallback taskListener) {
		super(taskListener);
		mUrl = AppConfig3.apiUrl
				+ "querycheckininfo?adPositionId=204095";
		setFailedType(1);
	}

	@Override
	public String getRequestMethod() {
		// The parameters stay in the URL query even though the method is POST.
		return "POST";
	}
}

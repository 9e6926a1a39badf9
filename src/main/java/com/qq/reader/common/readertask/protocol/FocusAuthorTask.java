/*
 * Sends the focusManito request for one author id to the API host, always with the fixed platform
 * code 3.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class FocusAuthorTask extends ReaderProtocolJSONTask {
	
	public FocusAuthorTask(ReaderTaskCallback callback,String authorId) {
		super(callback);
		// Only authorId varies between requests; platform is hard-coded.
		mUrl = AppConfig3.apiUrl
				+ "focusManito?authorId="+authorId+"&platform=3";
	}
}

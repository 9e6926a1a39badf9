/*
 * Sends the focusCreator request to the API host for a single book-list creator, identified by the
 * creatorUin string given to the constructor.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class FocusBookListCreatorTask extends ReaderProtocolJSONTask {
	public FocusBookListCreatorTask(ReaderTaskCallback taskListener,
									String creatorUin) {
		super(taskListener);
		mUrl = AppConfig3.apiUrl
				+ "focusCreator?creatorUin=" + creatorUin;
	}

}

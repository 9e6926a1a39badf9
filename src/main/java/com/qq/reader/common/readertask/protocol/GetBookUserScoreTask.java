/*
 * Requests the user's score for one book, with the numeric book id as the only query parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GetBookUserScoreTask extends ReaderProtocolJSONTask {
	public GetBookUserScoreTask(long bid, ReaderTaskCallback taskListener) {
		super(taskListener);
		// A long renders as plain digits, so bid 1024 gives ?bid=1024.
		mUrl = AppConfig3.userScoreUrl
				+ "?bid=" + bid;
	}
}

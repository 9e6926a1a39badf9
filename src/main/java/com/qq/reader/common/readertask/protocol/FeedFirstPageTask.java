/*
 * Builds the request for the feed's first page, with the interest value stored in app preferences
 * as its query parameter; the inherited JSON task makes the call.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class FeedFirstPageTask extends ReaderProtocolJSONTask {
	public FeedFirstPageTask(ReaderTaskCallback taskListener) {
		super(taskListener);
		// Read once at construction, so a later change to the stored interest only affects tasks
		// created afterwards.
		int interests = AppConfig.AppConfigPrefs
				.getInterest(ReaderApplication.getApplicationImp());
		mUrl = AppConfig3.feedFirstPageUrl
				+ "?interest=" + interests;
	}
}

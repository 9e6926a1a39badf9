/*
 * Asks the recommendation host to replace a feed book, passing the current book id and its
 * position as query parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * @description: Feed流推荐页-换书接口
 */
public class FeedRecommendSupplyBookTask extends ReaderProtocolJSONTask {
	public FeedRecommendSupplyBookTask(ReaderTaskCallback taskListener, String bid, int pos) {
		super(taskListener);
		// For bid "123" and pos 2 the appended part reads select/replacebook?bid=123&pos=2.
		mUrl = AppConfig3.recommendUrl
				+ "select/replacebook?" + "bid=" + bid + "&pos=" + pos;
	}
}

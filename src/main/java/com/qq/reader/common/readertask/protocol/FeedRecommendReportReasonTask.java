/*
 * Sends dislike feedback for a recommended book: the book id and the numeric reason type become
 * query parameters on the recommendation host's dislikereason path.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * @description: Feed流推荐页-反馈接口
 */
public class FeedRecommendReportReasonTask extends ReaderProtocolJSONTask {
	public FeedRecommendReportReasonTask(ReaderTaskCallback taskListener, String bid, int reportType) {
		super(taskListener);
		// Values are concatenated without encoding, so a bid containing & or spaces would corrupt
		// the query.
		mUrl = AppConfig3.recommendUrl
				+ "select/dislikereason?" + "bid=" + bid + "&reasons=" + reportType;
	}
}

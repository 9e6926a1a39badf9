/*
 * Builds the coupon task report address from the configured report URL with taskType as its only
 * query parameter, kept in the inherited mUrl for the base task.
 */
package com.qq.reader.module.comic.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class CouponReportTask extends ReaderProtocolJSONTask{


	public CouponReportTask(ReaderTaskCallback readerTaskCallback,int taskType) {
		super(readerTaskCallback);
		mUrl = AppConfig3.ComicConfig.couponReportUrl+"?taskType="+taskType;
	}


}

/*
 * Builds the request URL for a chapter's pay-page ad info by adding the book id as bid and the
 * chapter id as scid to the server base URL, and passes the callback to the parent task.
 */
package com.qq.reader.module.readpage.business.paypage.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ReadPayPageAdvTask extends ReaderProtocolJSONTask {

	public ReadPayPageAdvTask(String bookId, int chapterId,ReaderTaskCallback callback) {
		super(callback);
		StringBuilder sb = new StringBuilder(128);
		sb.append(AppConfig3.SERVER_URL);
		sb.append("readonline/adInfo");
		sb.append("?bid=");
		sb.append(bookId);
		sb.append("&scid=");
		sb.append(chapterId);
		mUrl = sb.toString();
	}

}

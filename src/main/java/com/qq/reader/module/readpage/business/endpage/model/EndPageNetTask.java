/*
 * Defines a JSON protocol task whose request URL asks the readover endpoint for one book, passing
 * its id and book type as query parameters.
 */
package com.qq.reader.module.readpage.business.endpage.model;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class EndPageNetTask extends ReaderProtocolJSONTask {

	public EndPageNetTask(long bookId, int bookType, ReaderTaskCallback callback) {
		super(callback);
		mUrl = AppConfig3.BASE_URL + "readover?bid=" + bookId + "&bookType=" + bookType;
	}

}

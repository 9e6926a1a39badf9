/*
 * Defines a JSON protocol task whose URL requests readover/getgift for one book id, with results
 * reported through the callback handed to the parent constructor.
 */
package com.qq.reader.module.readpage.business.endpage.model;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ShareNetTask extends ReaderProtocolJSONTask {

	public ShareNetTask(long bookId, ReaderTaskCallback callback) {
		super(callback);
		mUrl = AppConfig3.BASE_URL + "readover/getgift?bid=" + bookId;
	}

}

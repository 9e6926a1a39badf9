/*
 * Sets up a JSON protocol task requesting the endPage/index data on apiUrl for one book id.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class VoteTypeQueryTask extends ReaderProtocolJSONTask {

	public VoteTypeQueryTask(long bookId, ReaderTaskCallback in_callback) {
		super(in_callback);
		// The long id is appended directly, so bookId 42 gives apiUrl + "endPage/index?bid=42".
		mUrl = AppConfig3.apiUrl + "endPage/index?bid=" + bookId;
	}

}

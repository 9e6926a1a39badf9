/*
 * Requests the gift list from the user-sign host, built through the no-argument base constructor
 * with no callback.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class GetVoucherDetailTask extends ReaderProtocolJSONTask {

	public GetVoucherDetailTask() {
		super();
		mUrl = AppConfig3.userSignUrl
				+ "usersign/giftlist";
	}

}

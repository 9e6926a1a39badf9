/*
 * Queries the API host's discount endpoint for a book, sending the bid and cid strings unchanged
 * as query parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GetHotDiscountBookTask extends ReaderProtocolJSONTask {
	public GetHotDiscountBookTask(String bid, String cid,
			ReaderTaskCallback taskCallback) {
		super(taskCallback);
		mUrl = AppConfig3.apiUrl + "discount?bid="
				+ bid + "&cid=" + cid;
	}
}

/*
 * Fetches one page of paragraph-comment data and marks the request as needing a logged-in user.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GetBookForParaCommentListTask extends ReaderProtocolJSONTask {

	public GetBookForParaCommentListTask(String bid,int pageNum,ReaderTaskCallback taskListener){
		super(taskListener);
		// The base URL already carries a query string, so parameters follow with &; the bid
		// argument is sent as userId and pageNum as pagestamp.
		mUrl = AppConfig3.ParaComment.baseUrl+"&userId="+bid+"&pagestamp="+pageNum;
	}
	
	/**
	 * Overrides the base task's login requirement to true.
	 */
	@Override
	public boolean isNeedLogin() {
		return true;
	}
}

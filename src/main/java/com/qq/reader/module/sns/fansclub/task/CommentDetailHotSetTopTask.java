/*
 * Builds the request URL for setting or clearing the top mark on a book comment and stores it in
 * mUrl for the ReaderProtocolJSONTask base class, which is given the callback.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 推精
 */
public class CommentDetailHotSetTopTask extends ReaderProtocolJSONTask {
    /**
     * 推精接口 
     * 
     * @param callback
     */
	public CommentDetailHotSetTopTask(ReaderTaskCallback callback, String cid,
			long bid, int ctype, boolean isSetTop) {
		super(callback);
		// isSetTop selects op=1, otherwise op=2. bid, ctype and cid are concatenated as given, so
		// cid must already be valid inside a query string.
		if(isSetTop){
			mUrl = AppConfig3.SERVER_URL + "nativepage/bookComment/top?op=1&bid=" + bid
				    + "&ctype=" + ctype + "&cid=" + cid;
		}else{
			mUrl = AppConfig3.SERVER_URL + "nativepage/bookComment/top?op=2&bid=" + bid
				    + "&ctype=" + ctype + "&cid=" + cid;
		}

	}
}

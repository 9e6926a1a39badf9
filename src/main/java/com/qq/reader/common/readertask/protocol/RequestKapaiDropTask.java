/*
 * Asks whether a card drops in the reader for the given book and chapter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * 阅读器中卡牌掉落
 */

public class RequestKapaiDropTask extends ReaderProtocolJSONTask {



	/**
	 * No callback is passed, so the no-argument base constructor runs.
	 */
	public RequestKapaiDropTask(String bid, int cid) {
		// CARD_DROP_URL must end with a separator; bid 100 and cid 3 give ...bid=100&cid=3.
		mUrl = AppConfig3.CARD_DROP_URL + "bid=" + bid + "&cid=" + cid;
		setFailedType(1, 2);
	}



	@Override
	protected void reportSuccessToRDM(boolean isCache) {
		super.reportSuccessToRDM(isCache);
	}

	@Override
	protected void reportFinallyErrorToRDM(boolean isCache, Exception e) {
		super.reportFinallyErrorToRDM(isCache, e);
	}
}

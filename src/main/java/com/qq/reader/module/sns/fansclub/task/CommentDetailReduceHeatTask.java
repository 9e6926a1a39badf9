package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 降热或取消降热
 */
public class CommentDetailReduceHeatTask  extends ReaderProtocolJSONTask {

	/**
	 * 降热接口
	 * @param isReduce  true降热;false撤销降热
	 * @param bid 书籍id
	 * @param cid 书评id
	 * @param ctype  书评类型
	 * @param callback 回调
	 */
	public CommentDetailReduceHeatTask(boolean isReduce, String bid, String cid ,int ctype,ReaderTaskCallback callback) {
		super(callback);
		// isReduce sends op=1, and undoing sends op=0. The set-top task uses 2 for its reverse, so
		// the codes differ between the two endpoints.
		if(isReduce){			 
			//降热
			mUrl = AppConfig3.SERVER_URL + "nativepage/bookComment/reduceHeat?op=1&bid=" + bid
				    + "&ctype=" + ctype + "&cid=" + cid;
		}else{ 
			//撤销降热
			mUrl = AppConfig3.SERVER_URL + "nativepage/bookComment/reduceHeat?op=0&bid=" + bid
				    + "&ctype=" + ctype + "&cid=" + cid;
		}
	}

}

/*
 * Requests the purchase of an audio question by appending its id straight to the buy-question URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class AudioQuestionBuyTask extends ReaderProtocolJSONTask 
{
	
	public AudioQuestionBuyTask(String id, ReaderTaskCallback readerTaskCallback){
		super(readerTaskCallback);
		// The id is not encoded and has no parameter name, so the base URL must already end where
		// the id belongs.
		mUrl = AppConfig3.buyQuestionUrl + id;
	}

}

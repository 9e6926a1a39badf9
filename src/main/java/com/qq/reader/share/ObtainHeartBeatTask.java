/*
 * JSON protocol task whose request goes to the prop/getByShare path under AppConfig3.BASE_URL and
 * reports to the given callback.
 */
package com.qq.reader.share;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ObtainHeartBeatTask extends ReaderProtocolJSONTask
{

	public ObtainHeartBeatTask(ReaderTaskCallback callback)
	{
		super(callback);
		mUrl = AppConfig3.BASE_URL + "prop/getByShare";
	}
}

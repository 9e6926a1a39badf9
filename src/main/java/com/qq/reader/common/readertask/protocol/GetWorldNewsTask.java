/*
 * Requests world news by appending the server clock's current time directly to the configured
 * world-news URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class GetWorldNewsTask extends ReaderProtocolJSONTask {
	
	public GetWorldNewsTask(ReaderTaskCallback taskListener) {
		super(taskListener);
		// Read once at construction from AppConfig.serverClock rather than the device clock.
		long time = AppConfig.serverClock.getTime();
		mUrl = AppConfig3.worldNewsUrl + time;
	}
}

/*
 * Builds a login request that carries the session id and a caller-supplied usid, and logs only the
 * base login path when the task is created.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class QZoneSynTask extends ReaderProtocolJSONTask
{
  public QZoneSynTask(ReaderTaskCallback paramReaderTaskCallback, String paramString)
  {
    super(paramReaderTaskCallback);
    long l = ((AppConfig.Session) null).getSid();
    // The client and version query values are fixed text, while sid and usid are appended raw with
    // no URL encoding, so paramString must already be URL-safe.
    this.mUrl = (AppConfig3.loginBaseUrl + "/login?client=1&version=qqreadervip_1.0.0.0888_android" + "&sid=" + l + "&usid=" + paramString);
    // the full url carries session ids, so only its base is logged
    MonitorLog.log("QZoneSynTask", " mUrl : " + AppConfig3.loginBaseUrl + "/login");
  }
}

/*
 * Builds the grade-info request URL with the caller's last update time as the time query
 * parameter; the inherited JSON task sends it.
 */
package com.qq.reader.module.usercenter.protocol;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class UserGradeInfoTask extends ReaderProtocolJSONTask
{

    public UserGradeInfoTask(long updateTime, ReaderTaskCallback callback)
    {
        super(callback);
        mUrl = (new StringBuilder()).append(AppConfig.AppConfigUrl.gradeInfoUrl).append("?time=").append(updateTime).toString();
    }
}

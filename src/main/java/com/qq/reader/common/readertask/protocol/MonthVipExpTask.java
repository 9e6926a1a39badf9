/*
 * Queries when a month-ticket user's access runs out; it takes no listener and uses only the fixed
 * URL constant.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * 查询月票用户过期时间
 * 
 */
public class MonthVipExpTask extends ReaderProtocolJSONTask {
    public MonthVipExpTask() {
        super();
        mUrl = AppConfig3.MONTH_VIP_EXP_URL;
    }
}

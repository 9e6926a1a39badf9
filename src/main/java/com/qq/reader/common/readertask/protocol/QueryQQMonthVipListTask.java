/*
 * Requests the QQ monthly VIP list from a fixed URL, with no parameters and no callback, adding
 * the resolution header.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class QueryQQMonthVipListTask  extends ReaderProtocolJSONTask {
    public QueryQQMonthVipListTask() {
        mUrl = AppConfig3.qqMonthVipListUrl;
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        // As in the other list tasks, the value is "failCount*pendingTaskCount", e.g. "0*2",
        // written into the shared header map.
        mHeaders.put("resolution", AppConfig.failCount + "*" + AppConfig.pendingTaskCount);
        return mHeaders;
    }
}

/*
 * Requests the monthly VIP list for the app's channel, adding a resolution header built from two
 * AppConfig counters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.utils.DisplayUtils;

import java.util.HashMap;

public class QueryMonthVipListTask extends ReaderProtocolJSONTask {
    public QueryMonthVipListTask() {
        // No "?" is added before channel, unlike the charge list tasks, so monthVipListUrl must
        // already end with its query separator.
        mUrl = AppConfig3.monthVipListUrl + "channel=" + DisplayUtils.getChannel(getContext());
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        mHeaders.put("resolution", AppConfig.failCount + "*" + AppConfig.pendingTaskCount);
        return mHeaders;
    }
}

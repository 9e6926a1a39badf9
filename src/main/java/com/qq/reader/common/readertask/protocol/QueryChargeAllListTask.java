/*
 * Requests the full charge list for the app's channel, and overrides the basic headers to add a
 * resolution entry.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.utils.DisplayUtils;

import java.util.HashMap;

public class QueryChargeAllListTask extends ReaderProtocolJSONTask {
    public QueryChargeAllListTask() {
        mUrl = AppConfig3.chargeAllListUrl + "?channel=" + DisplayUtils.getChannel(getContext());
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        // The value is the two counters joined by "*", e.g. 3 and 5 give "3*5". put replaces the
        // same key on every call, and the shared mHeaders map itself is returned.
        mHeaders.put("resolution", AppConfig.failCount + "*" + AppConfig.pendingTaskCount);
        return mHeaders;
    }
}

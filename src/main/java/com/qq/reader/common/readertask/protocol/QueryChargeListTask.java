/*
 * Requests the charge list for the app's channel with a prevalue parameter, adding the same
 * resolution header as the other charge and VIP list tasks.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.utils.DisplayUtils;

import java.util.HashMap;

public class QueryChargeListTask extends ReaderProtocolJSONTask {
    public QueryChargeListTask(int prevalue) {
        // E.g. prevalue 30 ends the URL with "&prevalue=30". The channel comes from DisplayUtils,
        // using the context available during construction.
        mUrl = AppConfig3.chargeListUrl + "?channel=" + DisplayUtils.getChannel(getContext()) + "&prevalue=" + prevalue;
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        mHeaders.put("resolution", AppConfig.failCount + "*" + AppConfig.pendingTaskCount);
        return mHeaders;
    }
}

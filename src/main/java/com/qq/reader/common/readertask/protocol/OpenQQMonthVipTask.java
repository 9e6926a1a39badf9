/*
 * Builds a query of month, autoOpen and afterRechargeOpen as 1 or 0, and the tag as mark, for
 * OPEN_QQ_MONTH_VIP_URL, with no callback set.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class OpenQQMonthVipTask extends ReaderProtocolJSONTask {
    public OpenQQMonthVipTask(int month, boolean autoOpen, boolean afterRechargeOpen, String tag) {
        this.mUrl = AppConfig3.OPEN_QQ_MONTH_VIP_URL + "month=" + month + "&autoOpen=" + (autoOpen ? "1" : "0") + "&afterRechargeOpen=" + (afterRechargeOpen ? "1" : "0") + "&mark=" + tag;
    }
}

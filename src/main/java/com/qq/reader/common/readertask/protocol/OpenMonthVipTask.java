/*
 * Builds a monthly VIP request whose query carries the month count, both booleans as 1 or 0, and
 * the tag as mark, with no callback.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

public class OpenMonthVipTask extends ReaderProtocolJSONTask {
    public OpenMonthVipTask(int month, boolean autoOpen, boolean afterRechargeOpen, String tag) {
        this.mUrl = AppConfig3.OPEN_MONTH_VIP_URL + "month=" + month + "&autoOpen=" + (autoOpen ? "1" : "0") + "&afterRechargeOpen=" + (afterRechargeOpen ? "1" : "0") + "&mark=" + tag;
    }
}

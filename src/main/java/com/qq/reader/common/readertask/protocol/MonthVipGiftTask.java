/*
 * Claims a month-ticket reward by joining entryId straight onto the URL constant with no
 * separator, so 12 adds "12". It also sets a failure type and a priority.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;

/**
 * 领取月票奖励,
 * 
 */

public class MonthVipGiftTask extends ReaderProtocolJSONTask {
    public MonthVipGiftTask(int entryId) {
        super();
        setFailedType(1);
        setPriority(3);
        mUrl = AppConfig3.MONTH_VIP_GIFT_URL + entryId;
    }
}

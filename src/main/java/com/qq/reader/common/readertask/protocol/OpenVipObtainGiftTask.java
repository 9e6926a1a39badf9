/*
 * Claims the privilege gift by POSTing to the common/privilege/getGift path under SERVER_URL; this
 * class builds no request content of its own.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class OpenVipObtainGiftTask extends ReaderProtocolJSONTask {
    public OpenVipObtainGiftTask(ReaderTaskCallback callback) {
        super(callback);
        this.mUrl = AppConfig3.SERVER_URL + "common/privilege/getGift";
    }

    public String getRequestMethod() {
        return "POST";
    }
}

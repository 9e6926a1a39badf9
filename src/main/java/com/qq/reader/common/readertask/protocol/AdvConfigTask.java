package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Fetches the ad config: every ad position with its ads.
 */
public class AdvConfigTask extends ReaderProtocolJSONTask {

    public AdvConfigTask(ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.SERVER_ROOT + "adv/config";
    }
}

/*
 * Notifies the server after a reward video is started, naming the ad position and optionally a
 * book. All three constructors set failure type 1, 2.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 关于开启激励视频后通知后台的task
 */
public class RevardVideoDeliverTask extends ReaderProtocolJSONTask {

    public RevardVideoDeliverTask(ReaderTaskCallback callback, String ruleId) {
        super(callback);
        mUrl = AppConfig3.REWARD_VIDEO_DELIVER_URL + "adPositionId=" + ruleId;
        setFailedType(1, 2);
    }


    public RevardVideoDeliverTask(ReaderTaskCallback callback, String ruleId, String bookId) {
        super(callback);
        // ruleId 5 and bookId 9 give ...adPositionId=5&bid=9; neither value is encoded.
        mUrl = AppConfig3.REWARD_VIDEO_DELIVER_URL + "adPositionId=" + ruleId + "&" + "bid=" + bookId;
        setFailedType(1, 2);
    }

    /**
     * No address is set here, so mUrl keeps whatever value it had before.
     */
    public RevardVideoDeliverTask(ReaderTaskCallback callback) {
        super(callback);
        setFailedType(1, 2);
    }

}

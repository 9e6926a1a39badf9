package com.qq.reader.cservice.download.audio;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Asks whether the user may read the whole book: { code: 1 } when it is, any other code when not.
 */
public class AuthCheckTask extends ReaderProtocolJSONTask {

    public AuthCheckTask(long bookId, ReaderTaskCallback callback) {
        super(callback);
        this.mUrl = AppConfig3.AUDIO_AUTH_CHECK_URL + "bid=" + bookId;
    }
}

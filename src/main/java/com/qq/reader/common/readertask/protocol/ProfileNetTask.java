/*
 * Sets a fixed profile path under SERVER_URL; sending the request and handing the answer text to
 * the callback are left to ReaderProtocolJSONTask.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * Fetches the logged-in user's profile.
 */
public class ProfileNetTask extends ReaderProtocolJSONTask {

    public ProfileNetTask(ReaderTaskCallback callback) {
        super(callback);
        mUrl = AppConfig3.SERVER_URL + "user/profile";
    }

    /**
     * The profile belongs to the logged-in user, so the request needs a login.
     */
    @Override
    public boolean isNeedLogin() {
        return true;
    }
}

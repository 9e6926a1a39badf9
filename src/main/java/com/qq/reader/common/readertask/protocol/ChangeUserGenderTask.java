/*
 * Asks the server to change the user's gender by adding a sex parameter to CHANGE_USER_GENDER_URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ChangeUserGenderTask extends ReaderProtocolJSONTask {
    public ChangeUserGenderTask(ReaderTaskCallback task, String gender) {
        super(task);
        // The gender string goes in without encoding, so it must already be URL-safe.
        setUrl(AppConfig3.CHANGE_USER_GENDER_URL + "sex=" + gender);
    }
}

/*
 * Asks the server to rename the user by sending the new nickname as the nick parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.net.URLEncoder;

public class ChangeUserNameTask extends ReaderProtocolJSONTask {
    public ChangeUserNameTask(ReaderTaskCallback task, String nick) {
        super(task);
        try {
            // UTF-8 percent-encoding keeps a nickname with spaces, "&" or non-ASCII letters as a
            // single query value.
            this.mUrl = AppConfig3.CHANGE_USER_NAME_URL + "nick=" + URLEncoder.encode(nick, "utf-8");
        } catch (Exception e) {
        }
    }
}

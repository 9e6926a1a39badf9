package com.qq.reader.common.readertask.protocol;

import android.net.Uri;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 
 * 智能提示Task
 * 
 */
public class SearchAutoCompleteTask extends ReaderProtocolJSONTask {

    /**
     * 创建一个SmartHint Task
     */
    public SearchAutoCompleteTask(ReaderTaskCallback c, String key) {
        super(c);
        // The typed key is percent-encoded into the key parameter; BOOK_SERVER_URL must end with a
        // separator.
        mUrl = AppConfig3.BOOK_SERVER_URL + "search/match?key=" + Uri.encode(key);
    }

}

/*
 * Loads the card-draw main page from a fixed URL with no parameters and hands the reply to the
 * supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 抽卡主页接口
 * 
 */

public class KapaiExtractMainPageTask extends ReaderProtocolJSONTask {
    public KapaiExtractMainPageTask(ReaderTaskCallback listener) {
        super(listener);
        mUrl = AppConfig3.KAPAI_MAIN_PAGE_URL;
    }
}

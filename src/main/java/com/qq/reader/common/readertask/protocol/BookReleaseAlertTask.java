package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.net.URLEncoder;

/**
 * 上架提醒: asks to be told when a book that search did not find (by name and author) comes out.
 */
public class BookReleaseAlertTask extends ReaderProtocolJSONTask {
    public BookReleaseAlertTask(String bookName, String authorName, ReaderTaskCallback task) {
        super(task);
        try {
            mUrl = AppConfig3.BOOK_RELEASE_ALERT_URL + "bookname=" + URLEncoder.encode(bookName, "utf-8")
                    + "&authorname=" + URLEncoder.encode(authorName == null ? "" : authorName, "utf-8");
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}

package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.booklist.common.BookList;

import android.net.Uri;

/**
 * 跟新书单书籍列表用的搜索任务
 * 
 */
public class BookListBookSearchGetAssociateKeyTask extends
        ReaderProtocolJSONTask
{
    private BookList mBookList;

    /**
     * 
     * @param ikey
     *            搜索关键字
     * @param readerTaskCallback
     */
    public BookListBookSearchGetAssociateKeyTask(String ikey,
            ReaderTaskCallback readerTaskCallback)
    {
        super(readerTaskCallback);
        // The key is URL-encoded before it is appended. For example, "abc" gives associateKeyUrl +
        // "forbooklist?key=abc".
        mUrl = AppConfig3.associateKeyUrl + "forbooklist?key=" + Uri.encode(ikey);
    }

}

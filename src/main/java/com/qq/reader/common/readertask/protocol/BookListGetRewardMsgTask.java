/*
 * Fetches the reward message of a book list by its id. Success and the first failed attempt are
 * logged to RDM under one event name. Neither override calls its base method, so only this event
 * is reported for those cases.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 获取书单打赏信息任务
 * 
 */
public class BookListGetRewardMsgTask extends ReaderProtocolJSONTask
{
    /**
     * @param bookListId 书单id
     * @param readerTaskCallback 回调
     */
    public BookListGetRewardMsgTask(long bookListId,
            ReaderTaskCallback readerTaskCallback)
    {
        super(readerTaskCallback);
        // The base URL must already end with "?" or "&", since "bsid=" is appended directly.
        mUrl = AppConfig3.BookStoreUrls.rewardMsgUrl
                + "bsid=" + bookListId;
    }


    @Override
    protected void reportSuccessToRDM(boolean self)
    {
        // The base success report is not invoked here; only this event is recorded.
        RDM.onUserAction("event_book_list_get_reward_msg", true,
                getTaskExecTime(), 0,
                null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception e)
    {
        // Hooks the first failed attempt rather than the final one, and it sends no exception
        // details.
        RDM.onUserAction("event_book_list_get_reward_msg", false,
                getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }
    
}

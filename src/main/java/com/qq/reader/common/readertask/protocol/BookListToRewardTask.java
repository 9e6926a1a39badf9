/*
 * Sends a reward for a book list as a task that needs login. Success and the first failed attempt
 * are logged to RDM under one event name in place of the base reporting, with the task run time.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 书单打赏任务
 * 
 */
public class BookListToRewardTask extends ReaderProtocolJSONTask
{

    /**
     * @param bsid
     *            书单id
     * @param rewardType
     *            打赏id
     * @param readerTaskCallback
     */
    public BookListToRewardTask(long bsid, int rewardType,
            ReaderTaskCallback readerTaskCallback)
    {
        super(readerTaskCallback);
        // The reward type is sent as the reward parameter, for example bsid 8 with type 2 gives
        // "bsid=8&reward=2".
        mUrl = AppConfig3.BookStoreUrls.rewardUrl + "bsid=" + bsid
                + "&reward=" + rewardType;
    }

    @Override
    protected void reportSuccessToRDM(boolean self)
    {
        // Does not call the base success report.
        RDM.onUserAction("event_book_list_reward", true,
                getTaskExecTime(), 0,
                null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception e)
    {
        // Logged on the first failed attempt, not after retries end, and with no exception
        // details.
        RDM.onUserAction("event_book_list_reward", false,
                getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }
    
    @Override
    public boolean isNeedLogin()
    {
        // A reward is tied to an account, so the task needs login.
        return true;
    }
}

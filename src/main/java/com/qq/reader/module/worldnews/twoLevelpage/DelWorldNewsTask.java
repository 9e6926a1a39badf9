/*
 * Database task that deletes the stored world news record with one message id through WorldNewsDao
 * when the scheduler runs it.
 */
package com.qq.reader.module.worldnews.twoLevelpage;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.worldnews.controller.WorldNewsDao;

public class DelWorldNewsTask extends ReaderDBTask {

    private long messageId = 0;

    public DelWorldNewsTask(long messageId){
        this.messageId = messageId;
    }
    @Override
    public void run() {
        super.run();
        WorldNewsDao.getInstance().deleteByMessageId(messageId);

    }
}

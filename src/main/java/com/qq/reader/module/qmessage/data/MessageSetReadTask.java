package com.qq.reader.module.qmessage.data;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;

/**
 * Marks a message of the message centre read, by its id, in the kept messages.
 */
public class MessageSetReadTask extends ReaderDBTask {
    private final long mMessageId;

    public MessageSetReadTask(long messageId) {
        mMessageId = messageId;
    }

    @Override
    public void run() {
        super.run();
        MessageDataManager.getInstance().setRead(mMessageId);
    }
}

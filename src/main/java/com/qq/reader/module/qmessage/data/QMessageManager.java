package com.qq.reader.module.qmessage.data;

/**
 * The reader's messages: a message read once (an author's letter shown as a pop-up, say) is not
 * shown again.
 */
public class QMessageManager {
    private static QMessageManager instance;

    public static synchronized QMessageManager getInstance() {
        if (instance == null) {
            instance = new QMessageManager();
        }
        return instance;
    }

    public void markRead(long messageId) {
        MessageStore.getInstance().setNotified(messageId);
    }
}

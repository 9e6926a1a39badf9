package com.qq.reader.module.qmessage.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;
import com.qq.reader.module.qmessage.data.impl.MessageBaseCard;

/**
 * The messages of the message centre kept on the device: each message's card JSON under its id,
 * and whether it was read.
 */
public class MessageDataManager {
    private static MessageDataManager instance;

    public static synchronized MessageDataManager getInstance() {
        if (instance == null) {
            instance = new MessageDataManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences("message_data", Context.MODE_PRIVATE);
    }

    /** keeps the card's message (a card with no JSON is not kept) */
    public void addCard(MessageBaseCard card) {
        Object json = card.getOrginCardJsonOjb();
        if (json != null) {
            prefs().edit().putString(String.valueOf(card.getMessageId()), json.toString()).apply();
        }
    }

    public void removeById(long messageId) {
        prefs().edit().remove(String.valueOf(messageId)).remove("read_" + messageId).apply();
    }

    /** the kept JSON of a message, or null */
    public String getMessage(long messageId) {
        return prefs().getString(String.valueOf(messageId), null);
    }

    public void setRead(long messageId) {
        prefs().edit().putBoolean("read_" + messageId, true).apply();
    }

    public boolean isRead(long messageId) {
        return prefs().getBoolean("read_" + messageId, false);
    }
}

package com.qq.reader.module.qmessage.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.ReaderApplication;

/**
 * Keeps which messages of the message centre the reader was shown as a pop-up, by message id.
 */
public class MessageStore {
    private static MessageStore instance;

    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences("message_store", Context.MODE_PRIVATE);
    }

    public boolean isNotified(long mid) {
        return prefs().getBoolean(String.valueOf(mid), false);
    }

    public void setNotified(long mid) {
        prefs().edit().putBoolean(String.valueOf(mid), true).apply();
    }
}

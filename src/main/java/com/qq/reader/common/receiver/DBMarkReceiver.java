package com.qq.reader.common.receiver;

import android.content.Context;
import android.content.Intent;

import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;

/**
 * The bookshelf database was written anew (a restore, say): drops the open MarkDbHandler, so the
 * next use opens the new one.
 */
public class DBMarkReceiver extends BaseBroadcastReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        if (AppConfig.dbUpdateAction.equals(intent.getAction())) {
            MarkDbHandler.reset();
        }
    }
}

/*
 * Runs as a database task. It first reports the book's stored state, if there is one, and then
 * starts the state query with the stored last-enter time, which the refresh check uses.
 */
package com.qq.reader.module.kapai.handler;

import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.kapai.bean.KapaiStateBean;

class QueryBookStateTask extends ReaderDBTask {
    final KapaiStateHandler handler;
    final KapaiStateHandler.StateListener callback;

    QueryBookStateTask(KapaiStateHandler handler, KapaiStateHandler.StateListener callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        KapaiStateBean info = KapaiDatabase.getInstance().queryState(handler.bookId);
        // Stays 0 when no row exists, so the listener hears only from queryState, and the refresh
        // check compares against time 0.
        long lastEnterTime = 0;
        if (info != null) {
            lastEnterTime = info.getLastEnterTime();
            handler.notifyState(callback, info.getState(), lastEnterTime);
        }
        handler.queryState(callback, lastEnterTime);
    }
}

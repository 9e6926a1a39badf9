/*
 * Decides, for one book, whether its cards are unlocked and whether a refresh is allowed, and
 * keeps the local state table in step. queryState queues a state query task. The task's result is
 * saved to the database and passed to notifyState, which posts both answers to the listener on the
 * UI thread. QueryBookStateTask reads the stored state first and then calls queryState.
 */
package com.qq.reader.module.kapai.handler;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.kapai.bean.KapaiStateBean;
import com.qq.reader.module.kapai.task.QueryThisBookKapaiStateTask;

import java.util.Date;

/**
 * 卡牌状态
 */

public class KapaiStateHandler {

    /**
     * Used both for the query and for the saved row, so it must be set before queryState runs.
     */
    String bookId;

    public interface StateListener {
        void onUnlockResult(boolean isUnlocked);

        void onRefreshResult(boolean canRefresh);
    }

    final void queryState(final StateListener callback, final long lastEnterTime) {
        TaskScheduler.getInstance().addTask(new QueryThisBookKapaiStateTask(bookId, new QueryThisBookKapaiStateTask.StateCallback() {
            @Override
            public void onStateChanged(final int state) {
                saveState(state);
                notifyState(callback, state, lastEnterTime);
            }
        }));
    }

    final void notifyState(final StateListener callback, final int state, final long lastEnterTime) {
        if (callback != null) {
            DisplayUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // State 0 means locked, and any other value counts as unlocked.
                    if (state == 0) {
                        callback.onUnlockResult(false);
                    } else {
                        callback.onUnlockResult(true);
                    }
                    // Refresh is allowed only for states 1 and 2, and only when lastEnterTime
                    // falls on a different day from now. For example, a lastEnterTime of 0 falls
                    // on an earlier day, so refresh is true.
                    if (state == 1 || state == 2) {
                        long now = System.currentTimeMillis();
                        if (DisplayUtils.isSameDay(new Date(lastEnterTime), new Date(now))) {
                            callback.onRefreshResult(false);
                        } else {
                            callback.onRefreshResult(true);
                        }
                    } else {
                        callback.onRefreshResult(false);
                    }
                }
            });
        }
    }

    private void saveState(final int state) {
        TaskScheduler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                // Only the state is set on this bean before it is saved.
                final KapaiStateBean info = new KapaiStateBean(bookId);
                info.setState(state);
                KapaiDatabase.getInstance().saveState(info);
            }
        });
    }
}

/*
 * Adds an online book to the shelf database on request from page script. An empty id fails at
 * once, and a book already in MarkDbHandler succeeds at once. Otherwise a QueryBookIntroTask is
 * scheduled, and its JSON reply becomes a LocalMark with title, author and cover. The outcome
 * reaches the optional AddShelfCallback on the main thread through notifyResult; with no callback
 * it is dropped.
 */
package com.qq.reader.common.web.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.common.web.js.bridge.JsBridge.BaseJsBridge;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;

import org.json.JSONObject;

/**
 * 把一本在线书加入书架(页面 js 里名为 JSAddToShelf): 先取书的简介, 再以在线书(类型 4)存进书架库.
 * 书架上已有的书不再加, 直接算成功. 回调在主线程.
 */
public class JSAddToBookShelf extends BaseJsBridge {

    /** 书架上在线书的类型 */
    private static final int TYPE_ONLINE_BOOK = 4;

    public interface AddShelfCallback {
        void onSuccess();

        void onFailed();
    }

    private final Context context;
    /**
     * Bound to the main looper so that callbacks reach UI code even when the task replies on a
     * worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JSAddToBookShelf(Context context) {
        this.context = context;
    }

    public void addById(String bid) {
        // No callback is given, so the outcome is not reported to anyone.
        addByIdWithCallBack(bid, "0", null);
    }

    public void addById(String bid, String flag) {
        addByIdWithCallBack(bid, flag, null);
    }

    public void addAudioBookByIdWithCallBack(String bid, AddShelfCallback callback) {
        addByIdWithCallBack(bid, "0", callback);
    }

    public void addByIdWithCallBack(final String bid, String flag, final AddShelfCallback callback) {
        if (TextUtils.isEmpty(bid)) {
            notifyResult(callback, false);
            return;
        }
        // An existing shelf entry counts as success and sends no request, so a repeated add does
        // not query again.
        if (MarkDbHandler.getInstance().getMarkByBookId(bid) != null) {
            notifyResult(callback, true);
            return;
        }
        TaskScheduler.getInstance().addTask(new QueryBookIntroTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String content, long time) {
                boolean added = false;
                try {
                    JSONObject json = new JSONObject(content);
                    JSONObject book = json.optJSONObject("book");
                    // The reply may nest the book under "book" or carry its fields at the top
                    // level; either shape is read.
                    if (book == null) {
                        book = json;
                    }
                    String title = book.optString("title");
                    // With no title, no mark is stored and the callback hears failure.
                    if (!TextUtils.isEmpty(title)) {
                        Mark mark = new LocalMark(title, bid, 0, TYPE_ONLINE_BOOK, false);
                        // Long.parseLong throws for a non-numeric bid; the catch below leaves
                        // added false, so the caller hears failure.
                        mark.setBookId(Long.parseLong(bid));
                        mark.setAuthor(book.optString("author"));
                        mark.setCoverUrl(book.optString("cover"));
                        mark.setOperateTime(System.currentTimeMillis());
                        // addMark's boolean becomes the reported outcome.
                        added = MarkDbHandler.getInstance().addMark(mark, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success, a missing title or a parse error alike, so each reply
                // reports once.
                notifyResult(callback, added);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // A network error reports failure without touching the database.
                notifyResult(callback, false);
            }
        }, bid));
    }

    private void notifyResult(final AddShelfCallback callback, final boolean success) {
        if (callback == null) {
            return;
        }
        // Posting moves the callback onto the main thread; success is captured as a final value
        // for the runnable.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }
        });
    }
}

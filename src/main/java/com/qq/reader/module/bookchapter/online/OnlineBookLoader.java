/*
 * Gets an online book's info and chapter list ready and tells a callback when it is. The
 * constructor reads any copy kept on disk through OnlineBookInfo.loadChapterInfo. load then either
 * reports that copy at once or queues a book-intro request, whose answer OnlineBookInfo.parse
 * reads and stores again. Every callback runs through the caller's executor, so the caller picks
 * the thread.
 */
package com.qq.reader.module.bookchapter.online;

import android.content.Context;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.cservice.onlineread.OnlineTag;

import java.util.concurrent.Executor;

/**
 * Loads an online book's info and chapter list (the kept one at once, else from the server's book
 * intro) and reports on the given executor.
 */
public class OnlineBookLoader {
    public interface LoadCallback {
        void onLoaded();

        void onLoadError(String message);
    }

    private final OnlineTag onlineTag;
    private final OnlineBookInfo book;

    public OnlineBookLoader(Context context, OnlineTag onlineTag) {
        this.onlineTag = onlineTag;
        this.book = new OnlineBookInfo(onlineTag);
        // This reads the kept file on the constructing thread, before any load call.
        book.loadChapterInfo();
    }

    public OnlineBookInfo getBook() {
        return book;
    }

    /**
     * With fromServer the list is asked for again; else a kept list is reported as it is.
     */
    public void load(boolean fromServer, final LoadCallback callback, final Executor executor) {
        // A kept list is enough unless fromServer is true; a book with no kept file goes to the
        // server even when fromServer is false.
        if (!fromServer && book.getChapterList() != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded();
                }
            });
            return;
        }
        TaskScheduler.getInstance().addTask(new QueryBookIntroTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, final String content, long segID) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // parse returns -1 for an answer without retCode 0 or without a book
                            // object, and throws on text that isn't JSON; both cases end in the
                            // error message below.
                            if (book.parse(content) >= 0) {
                                callback.onLoaded();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onLoadError("出错啦，请稍后重试");
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, final Exception error) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadError("网络异常，请稍后重试");
                    }
                });
            }
        }, onlineTag.getBookId()));
    }
}

package com.qq.reader.common.download.task;

import android.util.SparseArray;

import com.qq.reader.cservice.download.book.BookDownloadTask;
import com.qq.reader.cservice.download.game.GameDownloadService;
import com.qq.reader.cservice.download.task.DownloadQueue;

/**
 * The app's download queues, one of each type, made when first asked for.
 */
public class DownloadTaskManager {
    public static final int TYPE_BOOK = 1001;
    public static final int TYPE_GAME = 1006;

    private static final SparseArray<DownloadQueue> queues = new SparseArray<DownloadQueue>();

    /** the queue of a type (TYPE_BOOK, TYPE_GAME); null for any other type */
    public static synchronized DownloadQueue getByType(int type) {
        DownloadQueue queue = queues.get(type);
        if (queue == null) {
            if (type == TYPE_BOOK) {
                queue = new BookDownloadTask();
            } else if (type == TYPE_GAME) {
                queue = new GameDownloadService();
            } else {
                return null;
            }
            queues.put(type, queue);
        }
        return queue;
    }
}

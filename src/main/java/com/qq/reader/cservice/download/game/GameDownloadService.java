/*
 * Holds the game downloads in a DownloadQueue that is created with false, like the book queue. It
 * offers a lookup of a task by numeric id in a list of items. Each queue hook is left empty, so
 * the queue's events cause no further action here.
 */
package com.qq.reader.cservice.download.game;

import com.qq.reader.common.download.task.DownloadTask;
import com.qq.reader.cservice.download.task.DownloadQueue;
import com.qq.reader.cservice.download.task.DownloadItem;

import java.util.List;

/**
 * The queue of game downloads; a game's task has its address's hash as id.
 */
public class GameDownloadService extends DownloadQueue {

    public GameDownloadService() {
        super(false);
    }

    public List<DownloadItem> getDownloadGroup() {
        // This returns the queue's own list of tasks, the one findTask is meant to search.
        return getTasks();
    }

    /** the task of the group with this id; null when there is none */
    public DownloadTask findTask(List<DownloadItem> group, int id) {
        // The lock is on the given list itself, so the search waits while other code synchronized
        // on that list changes it.
        synchronized (group) {
            for (DownloadItem task : group) {
                // The first item with a matching id is returned only if it is a common
                // DownloadTask, and other item types are skipped.
                if (task.id == id && task instanceof DownloadTask) {
                    return (DownloadTask) task;
                }
            }
        }
        return null;
    }

    @Override
    protected void onAllDone() {
    }

    @Override
    public void onChanged(DownloadItem item) {
    }

    @Override
    protected void onDropped(DownloadItem item) {
    }

    @Override
    protected void onIndexChanged(DownloadItem item, int index) {
    }

    @Override
    protected void onInserted(DownloadItem item) {
    }

    @Override
    protected void onLaunch(DownloadItem item) {
    }

    @Override
    protected void onRemoved(DownloadItem item) {
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onStatusChanged(DownloadItem item, boolean isDone) {
    }
}

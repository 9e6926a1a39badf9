package com.qq.reader.cservice.download.game;

import com.qq.reader.common.download.task.DownloadTask;
import com.qq.reader.cservice.download.task.DownloadQueue;
import com.qq.reader.cservice.download.task.StyleContext;

import java.util.List;

/**
 * The queue of game downloads; a game's task has its address's hash as id.
 */
public class GameDownloadService extends DownloadQueue {

    public GameDownloadService() {
        super(false);
    }

    public List<StyleContext> getDownloadGroup() {
        return getTasks();
    }

    /** the task of the group with this id; null when there is none */
    public DownloadTask findTask(List<StyleContext> group, int id) {
        synchronized (group) {
            for (StyleContext task : group) {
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
    public void onChanged(StyleContext styleContext) {
    }

    @Override
    protected void onDropped(StyleContext styleContext) {
    }

    @Override
    protected void onIndexChanged(StyleContext styleContext, int index) {
    }

    @Override
    protected void onInserted(StyleContext styleContext) {
    }

    @Override
    protected void onLaunch(StyleContext styleContext) {
    }

    @Override
    protected void onRemoved(StyleContext styleContext) {
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onStatusChanged(StyleContext styleContext, boolean isDone) {
    }
}

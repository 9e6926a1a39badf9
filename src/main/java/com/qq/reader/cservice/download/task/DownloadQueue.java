/*
 * Schedules DownloadItems with three Vectors: tasks for all known items, plus runningTasks and
 * waitingTasks, and launches a new item into runningTasks only when that list is empty. Callers
 * add, start, stop and finish items; each path moves items between the lists through launch,
 * detach and promoteNext, and reports to subclass hooks such as onLaunch, onDropped and onChanged.
 * List changes hold listLock, while reports to onIndexChanged hold indexLock. Items put into the
 * wait list are paused, so a failed one becomes stopped and keeps its file name when it later
 * starts.
 */
package com.qq.reader.cservice.download.task;

import android.content.Context;

import com.qq.reader.ReaderApplication;

import java.util.Vector;

public abstract class DownloadQueue {
    /**
     * Every item added and not yet cleared; addTask uses it to reject duplicates.
     */
    protected Vector<DownloadItem> tasks = new Vector<>();
    protected final Vector<DownloadItem> waitingTasks = new Vector<>();
    protected final Vector<DownloadItem> runningTasks = new Vector<>();
    protected final Object listLock = new Object();
    private final Object indexLock = new Object();
    /**
     * Counters bumped by finishTask: removedCount for completed items, failedCount for all others.
     */
    protected int removedCount = 0;
    protected int failedCount = 0;
    protected Context context = ReaderApplication.getApplicationImp();

    public DownloadQueue(boolean paused) {
    }

    public void cancelAll() {
        synchronized (listLock) {
            // stopTask terminates the task even before the listener reports an active subState,
            // which stop alone would skip. The lists are then cleared without any per-item
            // callback.
            for (int i = 0; i < runningTasks.size(); i++) {
                runningTasks.elementAt(i).stopTask();
                runningTasks.elementAt(i).stop();
            }
            tasks.clear();
            waitingTasks.clear();
            runningTasks.clear();
        }
    }

    public void removeTask(DownloadItem item) {
        // Reports the item's current position through onIndexChanged; an item not in tasks
        // produces no call, and the item stays in tasks either way.
        int index;
        synchronized (indexLock) {
            index = tasks.indexOf(item);
        }
        if (index >= 0) {
            synchronized (indexLock) {
                onIndexChanged(item, index);
            }
        }
    }

    public Vector<DownloadItem> getTasks() {
        synchronized (listLock) {
            return tasks;
        }
    }

    public void startTask(DownloadItem item, boolean cancelOthers) {
        synchronized (listLock) {
            if (item != null) {
                if (find(runningTasks, item) == null) {
                    // With nothing running, the item starts at once, and a matching entry already
                    // waiting is taken off the wait list first.
                    if (runningTasks.size() < 1) {
                        DownloadItem waiting = find(waitingTasks, item);
                        if (waiting != null) {
                            waiting.setPaused(false);
                            waitingTasks.remove(waiting);
                            // Matching uses the abstract equals, so the queued instance may differ
                            // from item. Launch that instance so its state stays the tracked one.
                            item = waiting;
                        }
                        launch(item);
                    } else if (cancelOthers) {
                        DownloadItem active = runningTasks.elementAt(0);
                        detach(active, false);
                        DownloadItem waiting = find(waitingTasks, item);
                        if (waiting != null) {
                            waiting.setPaused(false);
                            waitingTasks.remove(waiting);
                            item = waiting;
                        }
                        launch(item);
                        if (active != null) {
                            active.setPaused(true);
                            waitingTasks.add(active);
                        }
                    } else {
                        // Otherwise the item only waits, and it is added no more than once.
                        if (find(waitingTasks, item) == null) {
                            item.setPaused(true);
                            waitingTasks.add(item);
                        }
                    }
                    onChanged(item);
                }
            }
        }
    }

    public void stopTask(DownloadItem item, boolean isDelete) {
        synchronized (listLock) {
            if (item != null) {
                // A running item is detached and the next waiting one is launched; a waiting item
                // is only removed and unpaused. onChanged receives null when the item was in
                // neither list.
                DownloadItem found = find(runningTasks, item);
                if (found != null) {
                    detach(found, isDelete);
                    promoteNext();
                } else {
                    found = find(waitingTasks, item);
                    if (found != null) {
                        found.setPaused(false);
                        waitingTasks.remove(found);
                    }
                }
                onChanged(found);
            }
        }
    }

    public DownloadItem addTask(DownloadItem item, boolean executeNow) {
        synchronized (this.listLock) {
            if (item != null) {
                // Returns the stored instance when an equal item exists and null after a new add,
                // so a non-null result means nothing changed.
                DownloadItem again = find(tasks, item);
                if (again != null) {
                    return again;
                }
                tasks.add(item);
                synchronized (this.indexLock) {
                    onIndexChanged(item, tasks.size() - 1);
                }
                // Without executeNow the item is only recorded and reported; it starts later
                // through startTask or startAll.
                if (executeNow) {
                    if (runningTasks.size() < 1) {
                        launch(item);
                    } else {
                        item.setPaused(true);
                        waitingTasks.add(item);
                    }
                }
                onInserted(item);
            }
        }
        return null;
    }

    public void requeueRunning() {
        synchronized (listLock) {
            // Each running item at status 10 is stopped and put at the front of the wait list,
            // while running items at other statuses leave runningTasks without being requeued. All
            // waiting items are then unpaused, but none is launched here.
            if (runningTasks.size() != 0) {
                for (int runningIndex = 0; runningIndex < runningTasks.size(); runningIndex++) {
                    DownloadItem task = runningTasks.elementAt(runningIndex);
                    if (task.getStatus() == 10) {
                        task.stop();
                        task.setPaused(true);
                        waitingTasks.add(0, task);
                    }
                }
                for (int waitIndex = 0; waitIndex < waitingTasks.size(); waitIndex++) {
                    waitingTasks.elementAt(waitIndex).setPaused(false);
                }
                runningTasks.clear();
                onChanged(null);
            }
        }
    }

    public void startAll() {
        synchronized (listLock) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadItem item = tasks.elementAt(i);
                // Each unfinished item that is not running is queued paused, which turns failed
                // items into stopped ones; promoteNext then starts the first waiting item if
                // nothing is running.
                if (item.getStatus() != 40 && find(runningTasks, item) == null) {
                    item.setPaused(true);
                    if (!waitingTasks.contains(item)) {
                        waitingTasks.add(item);
                    }
                }
            }
            promoteNext();
            onChanged(null);
        }
    }

    protected abstract void onAllDone();

    public abstract void onChanged(DownloadItem item);

    protected abstract void onDropped(DownloadItem item);

    protected abstract void onIndexChanged(DownloadItem item, int index);

    protected abstract void onInserted(DownloadItem item);

    protected abstract void onLaunch(DownloadItem item);

    protected abstract void onRemoved(DownloadItem item);

    protected abstract void onReset();

    protected abstract void onStatusChanged(DownloadItem item, boolean isDone);

    /**
     * Ignored unless item is currently running. A completed task is taken out without stop or
     * onDropped. Any other status is detached with onDropped.
     */
    public void finishTask(DownloadItem item, boolean isSucc) {
        synchronized (listLock) {
            DownloadItem task = find(runningTasks, item);
            if (task != null) {
                // status 40 means the download has completed
                boolean isDone = task.getStatus() == 40;
                if (isDone) {
                    this.removedCount++;
                    onRemoved(task);
                    runningTasks.remove(task);
                } else {
                    this.failedCount++;
                    detach(task, true);
                }
                onStatusChanged(task, isDone);
                // A successful finish cancels every waiting item with -6; otherwise the next
                // waiting item is launched.
                if (isSucc) {
                    stopWaiting();
                } else {
                    promoteNext();
                }
                // onAllDone takes the place of onChanged only when both lists end up empty.
                if (runningTasks.size() == 0) {
                    if (waitingTasks.size() == 0) {
                        onAllDone();
                    } else {
                        onChanged(task);
                    }
                } else {
                    onChanged(task);
                }
            }
        }
    }

    protected void stopWaiting() {
        // Items are taken from the end of the list; each is unpaused and then cancelled, which
        // sets status 50 and error -6.
        while (waitingTasks.size() > 0) {
            DownloadItem item = waitingTasks.remove(waitingTasks.size() - 1);
            item.setPaused(false);
            item.cancel();
        }
    }

    public void notifyChanged(DownloadItem item) {
        onChanged(item);
    }

    /**
     * The item is added to runningTasks before start runs, so callbacks raised during start
     * already see it as running.
     */
    private void launch(DownloadItem item) {
        onLaunch(item);
        runningTasks.add(item);
        item.start();
    }

    /**
     * stop halts only an active download, while removal from runningTasks and the onDropped call
     * happen whatever the status.
     */
    private void detach(DownloadItem item, boolean isDelete) {
        item.stop();
        runningTasks.remove(item);
        if (isDelete) {
            onDropped(item);
        }
    }

    private void promoteNext() {
        // Launches only the head of the wait list, and only when nothing is running.
        if (runningTasks.size() < 1 && waitingTasks.size() > 0) {
            DownloadItem item = waitingTasks.remove(0);
            item.setPaused(false);
            launch(item);
        }
    }

    /**
     * Returns the list's own instance, which may be a different object than item.
     */
    private DownloadItem find(Vector<DownloadItem> list, DownloadItem item) {
        int inx = indexOf(list, item);
        if (inx < 0 || inx >= list.size()) {
            return null;
        }
        return list.elementAt(inx);
    }

    /**
     * Compares with target.equals, so the subclass's equality decides matches; a null target or
     * list gives -1.
     */
    private int indexOf(Vector<DownloadItem> list, DownloadItem target) {
        if (target == null || list == null) {
            return -1;
        }
        for (int inx = 0; inx < list.size(); inx++) {
            if (target.equals(list.elementAt(inx))) {
                return inx;
            }
        }
        return -1;
    }
}

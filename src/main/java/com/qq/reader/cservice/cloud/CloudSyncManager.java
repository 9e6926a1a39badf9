package com.qq.reader.cservice.cloud;

import android.content.Context;
import android.util.SparseArray;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.cservice.cloud.action.CloudAction;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Sends the cloud actions (reading progress, shelf deletions, state queries ...) to the server one
 * at a time, in the order they were queued; an action equal to one still waiting is not queued
 * again. Each one's outcome goes to the record it was queued with, or else to the listener
 * registered under its owner's key (the action's retry count).
 */
public class CloudSyncManager implements CloudCallback {

    private static CloudSyncManager instance;

    private final LinkedList<CloudAction> queue = new LinkedList<CloudAction>();
    private final SparseArray<WeakReference<CloudRecord>> listeners = new SparseArray<WeakReference<CloudRecord>>();
    private CloudTask running;

    private CloudSyncManager() {
    }

    public static synchronized CloudSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudSyncManager();
        }
        return instance;
    }

    /**
     * The listener is held weakly: it goes with its owner.
     */
    public synchronized void registerListener(int key, CloudRecord listener) {
        listeners.put(key, new WeakReference<CloudRecord>(listener));
    }

    /**
     * Queues the action, at the head when atFront, and sends it when its turn comes.
     */
    public synchronized void enqueue(CloudAction action, boolean atFront, CloudRecord record) {
        if (record != null) {
            action.setRecord(record);
        }
        int index = queue.indexOf(action);
        if (index >= 0) {
            if (record != null) {
                queue.get(index).setRecord(record);
            }
            return;
        }
        action.setAction(CloudActionEnum.Prepared);
        if (atFront) {
            queue.addFirst(action);
        } else {
            queue.addLast(action);
        }
        sendNext();
    }

    private synchronized void sendNext() {
        if (running != null || queue.isEmpty()) {
            return;
        }
        CloudAction action = queue.removeFirst();
        action.setAction(CloudActionEnum.Sending);
        running = new CloudTask(action, this);
        TaskScheduler.getInstance().addTask(running);
    }

    @Override
    public void onComplete(CloudTask task, boolean result) {
        CloudAction action = task.getAction();
        action.setAction(CloudActionEnum.Done);
        CloudRecord record = action.getRecord();
        if (record == null) {
            synchronized (this) {
                WeakReference<CloudRecord> ref = listeners.get(action.getRetryCount());
                record = ref != null ? ref.get() : null;
            }
        }
        try {
            if (record != null) {
                record.onResult(task.getResult(), result);
            }
        } finally {
            synchronized (this) {
                running = null;
                sendNext();
            }
        }
    }
}

/*
 * Loads one page of up to 50 barrage comments for a picture on a dispatcher worker, then hands off
 * to a follow-up task for the next page. run registers queryCallback with the data service, sends
 * the request and waits up to 35 seconds on dataReady. A reply for this picture updates the paging
 * cursor, merges the page into the shared cache, notifies listeners on the main thread and signals
 * the wait. The dispatcher's afterExecute then calls onFinish. onFinish drops the observer and, if
 * the page succeeded and more data remains, queues a new task with the same queueSeq, key,
 * listeners and cursor. equals compares task keys, so the dispatcher treats any two tasks for one
 * picture as duplicates.
 */
package com.torratro.widget.barrage.dispatch;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.torratro.core.BarrageDataService;
import com.torratro.downloader.core.BuilderPool;
import com.torratro.downloader.core.cache.BarrageRequestKey;
import com.torratro.entity.BarrageBatch;
import com.torratro.entity.ComicBarrageInfo;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.entity.QRQueryDanmuByPage;
import com.torratro.handler.MainThreadHandler;
import com.torratro.manager.AppManager;
import com.torratro.manager.BarrageTaskManager;
import com.torratro.section.BarrageRequester;
import com.torratro.section.SectionHandler;
import com.torratro.util.DebugLog;
import com.torratro.widget.barrage.BarrageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BarrageTask implements Runnable
{

    private static final String TAG = BarrageTask.class.getSimpleName();

    /**
     * The lock is held by run around the request and the wait, and by both callbacks and onFinish
     * around their signalAll.
     */
    private ReentrantLock lock = new ReentrantLock();
    private Condition dataReady = lock.newCondition();

    /**
     * True only while run sits in await, and onFinish signals dataReady only then.
     */
    private boolean waiting;
    /**
     * Set by the success callback, and onFinish stops chaining pages when it is true.
     */
    private boolean endOfList;
    /**
     * Paging cursor: null for the first page, then the danmuId of the last comment received. It is
     * copied into each follow-up task.
     */
    private String lastDanmuId;

    // 数据实体
    public ComicSectionPicInfo picInfo;

    // 监听
    public Set<BarrageTaskListener> listeners = Collections.synchronizedSet(new HashSet<>());

    /**
     * The service-wide cache that applyBatch merges pages into and that the task manager reads.
     */
    BarrageMemCache<BarrageRequestKey, Pair<List<ComicBarrageInfo>, Boolean>> barrageCache;

    private final BarrageDataService barrageService;

    private final BarrageRequester barrageQuery;

    private final BarrageTaskManager taskManager;

    // 任务的顺序编号
    private long queueSeq = 0;

    // 是否取消掉当前的下载任务
    public volatile boolean cancelled = false;

    /**
     * Used to deliver listener callbacks on the main looper.
     */
    private MainThreadHandler mainHandler;

    public BarrageTask(long queueSeq, ComicSectionPicInfo picInfo, BarrageTaskListener listener)
    {
        // Rejects a negative seq and a null picture or listener. The required listener keeps the
        // listeners set non-empty, which onFinish relies on when it takes the first one.
        if (queueSeq < 0 || picInfo == null || listener == null)
        {
            throw new IllegalArgumentException(
                    "create TorraTroBarrageTask arguments error, queueSeq=" + queueSeq + ",picInfo=" + (picInfo != null ? picInfo.toString()
                            : "null"));
        }

        setQueueSeq(queueSeq);
        this.picInfo = picInfo;
        listeners.add(listener);
        barrageCache = AppManager.getInstance().getService().barrageMemCache;
        barrageService = AppManager.getInstance().getService();
        barrageQuery = (BarrageRequester) barrageService.getHandler(1);
        taskManager = (BarrageTaskManager) barrageService.getManager(5);
        mainHandler = new MainThreadHandler(Looper.getMainLooper());
    }


    @Override
    public void run()
    {
        if (DebugLog.isEnabled())
        {
            DebugLog.info(TAG, DebugLog.LEVEL_DEV, "TorraTroBarrageTask run begin currentThread=" + Thread.currentThread().getName() + ",taskKey=" + getTaskKey());
        }
        // Reset at the start, so only this run's outcome (a failure reply or an interrupt) makes
        // afterExecute treat the task as unsuccessful.
        cancelled = false;
        try
        {
            // The observer is added before the request so a fast reply is not missed. The lock is
            // taken before sending, so a callback blocks until await releases the lock, and its
            // signalAll cannot fire before the wait begins.
            barrageService.addObserver(queryCallback, true);
            lock.lock();
            requestBarrage();
            waiting = true;
            // Wakes on a signal or after 35 seconds. The result is ignored, so a timeout ends the
            // run like a reply, and afterExecute judges success only from cancelled.
            dataReady.await(35, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            // An interrupt marks the task cancelled, so onFinish is called with false and no next
            // page follows.
            if (e instanceof InterruptedException)
            {
                cancelled = true;
            }
            e.printStackTrace();
        }
        finally
        {
            waiting = false;
            lock.unlock();
        }

        if (DebugLog.isEnabled())
        {
            DebugLog.info(TAG, DebugLog.LEVEL_DEV, "TorraTroBarrageTask run end currentThread=" + Thread.currentThread().getName() + ",taskKey=" + getTaskKey());
        }
    }

    public void setLastDanmuId(String lastId)
    {
        this.lastDanmuId = lastId;
    }

    private void requestBarrage()
    {
        // Requests a single page of 50 comments starting after lastDanmuId, together with the
        // picture height.
        ArrayList<QRQueryDanmuByPage> list = new ArrayList<QRQueryDanmuByPage>();
        QRQueryDanmuByPage page = new QRQueryDanmuByPage();
        page.comicId = picInfo.comicId;
        page.sectionId = picInfo.sectionId;
        page.picId = picInfo.picId;

        page.num = 50;
        page.lastDanmuId = lastDanmuId;
        page.height = picInfo.height;

        list.add(page);
        if (DebugLog.isEnabled())
        {
            StringBuilder builder = new StringBuilder();
            builder.append("requestBarrage")
                    .append(", comicId=")
                    .append(picInfo.comicId)
                    .append(",sectionId=")
                    .append(picInfo.sectionId)
                    .append(",picId=")
                    .append(picInfo.picId)
                    .append(",picIndex=")
                    .append(picInfo.index)
                    .append(",num=")
                    .append(50)
                    .append(",lastDanmuId=")
                    .append(lastDanmuId);
            DebugLog.debug(TAG, DebugLog.LEVEL_DEV, builder.toString());
        }
        barrageQuery.queryDanmuBatch(list,false);

    }

    public void setQueueSeq(long seq)
    {
        queueSeq = seq;
    }

    public long getQueueSeq()
    {
        return queueSeq;
    }

    /**
     * Built only from comic, section and pic ids, so follow-up page tasks share the first task's
     * key. Example: "&comid=1&sectionid=2&picid=3".
     */
    public String getTaskKey()
    {
        if (picInfo != null)
        {
            StringBuilder builder = BuilderPool.obtain();
            builder.append("&comid=").append(picInfo.comicId);
            builder.append("&sectionid=").append(picInfo.sectionId);
            builder.append("&picid=").append(picInfo.picId);
            return builder.toString();
        }
        return null;
    }

    /**
     * 当前任务执行完成
     * @param success 任务是否成功完成，成功且未到末尾时继续加载下一页
     */
    public void onFinish(boolean success)
    {
        // Runs on every finish, including after a callback has already removed the observer.
        barrageService.removeObserver(queryCallback);

        // A follow-up is created only when the run succeeded and the last reply did not mark the
        // end.
        if (success && endOfList == false)
        {
            if (DebugLog.isEnabled())
            {
                StringBuilder builder = new StringBuilder();
                builder.append("loadBarrageMore")
                        .append(", comicId=")
                        .append(picInfo.comicId)
                        .append(",sectionId=")
                        .append(picInfo.sectionId)
                        .append(",picId=").append(picInfo.picId)
                        .append(",picIndex=")
                        .append(picInfo.index);
                DebugLog.debug(TAG, DebugLog.LEVEL_DEV, builder.toString());
            }

            // The next page keeps this queueSeq, lastDanmuId and every listener from the set.
            BarrageTask task = new BarrageTask(getQueueSeq(), picInfo, listeners.iterator().next());
            task.listeners.addAll(listeners);
            task.setLastDanmuId(lastDanmuId);
            taskManager.addTask(task, false);
        }

        // Wakes run early when onFinish is called while the task is still waiting, for example
        // from cancelAll.
        if (waiting)
        {
            try
            {
                lock.lock();
                dataReady.signalAll();
            }
            finally
            {
                lock.unlock();
            }
        }
    }

    //  *********************************************************************
    //
    //  回调区域
    //
    //    *********************************************************************
    private SectionHandler queryCallback = new SectionHandler()
    {
        // The same observer interface receives replies for other pictures, so the lock is taken
        // and the reply filtered before any state changes.
        @Override
        public void onQueryDanmuBatchSuccess(Object object)
        {
            try
            {
                lock.lock();
                if (object == null || listeners == null)
                {
                    return;
                }

                // 强制转化
                List<BarrageBatch> result = (List<BarrageBatch>) object;
                // Only the first batch is checked. A reply for another picture returns with the
                // observer still registered, so the matching reply can still arrive.
                if (result.size() > 0)
                {
                    BarrageBatch batch = result.get(0);
                    if (batch == null || !matchesPic(batch.comicId, batch.sectionId, batch.picId))
                    {
                        return;
                    }

                    // Detached once a matching reply arrives, so later broadcasts do not repeat
                    // the update.
                    barrageService.removeObserver(this);
                    if (DebugLog.isEnabled())
                    {
                        StringBuilder builder = new StringBuilder();
                        builder.append("onQueryDanmuBatchSuccess")
                                .append(", comicId=")
                                .append(batch.comicId)
                                .append(",sectionId=")
                                .append(batch.sectionId)
                                .append(",picId=")
                                .append(batch.picId)
                                .append(",picIndex=")
                                .append(picInfo.index)
                                .append(",taskKey=")
                                .append(BarrageTask.this.getTaskKey()).append(",isEnd=").append(batch.isEnd)
                                .append(batch.barrageList == null ? ",comicBarrageInfoList = null" : ",comicBarrageInfoList size=" + (batch.barrageList.size()));
                        DebugLog.debug(TAG, DebugLog.LEVEL_DEV, builder.toString());
                    }

                    // 有弹幕数据
                    if (batch.barrageList != null && batch.barrageList.size() > 0)
                    {
                        // A non-empty page moves the cursor to the last comment's danmuId. An
                        // empty page sets endOfList and resets the cursor, so onFinish chains
                        // nothing.
                        endOfList = batch.isEnd;
                        lastDanmuId = batch.barrageList.get(batch.barrageList.size() - 1).danmuId;
                        applyBatch(batch);

                        // The cache and picInfo.barrageList are updated before this posts, so
                        // listeners see the merged list.
                        mainHandler.runOnMain(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Iterator iterator = BarrageTask.this.listeners.iterator();

                                while (iterator.hasNext())
                                {
                                    BarrageTaskListener task = (BarrageTaskListener) iterator.next();
                                    task.onLoadSuccess(picInfo);
                                }
                            }
                        });
                    }
                    else
                    {
                        // An empty page ends paging, and listeners are not called.
                        endOfList = true;
                        lastDanmuId = "";
                    }

                    // cancelled stays false, so the woken run finishes as a success.
                    dataReady.signalAll();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                lock.unlock();
            }
        }

        @Override
        public void onQueryDanmuBatchFailure(Object object)
        {
            try
            {
                lock.lock();
                // Ignores replies that are not failure objects or that do not name this picture,
                // leaving the observer registered.
                if (object == null || !(object instanceof BarrageRequester.BarrageQueryFailure))
                {
                    return;
                }
                final BarrageRequester.BarrageQueryFailure result =
                        (BarrageRequester.BarrageQueryFailure) object;

                // Only the first request in the failed batch is compared with this picture.
                QRQueryDanmuByPage page = result.requests.get(0);
                if (page == null || !matchesPic(page.comicId, page.sectionId, page.picId))
                {
                    return;
                }

                // Set after the picture check, so only a failure reply for this picture marks
                // the task cancelled.
                cancelled = true;
                // Removed so further failure broadcasts do not notify listeners twice.
                barrageService.removeObserver(this);
                if (DebugLog.isEnabled())
                {
                    StringBuilder builder = BuilderPool.obtain();
                    builder.append("onQueryDanmuBatchFailure").append(", comicId=")
                            .append(page.comicId).append(",sectionId=").append(page.sectionId).append(",picId=")
                            .append(page.picId).append(",errorCode=").append(result.errorCode);
                    DebugLog.debug(TAG, DebugLog.LEVEL_DEV, builder.toString());
                }
                // Each listener receives the service's error code and an empty message on the main
                // thread.
                mainHandler.runOnMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Iterator iterator = BarrageTask.this.listeners.iterator();

                        while (iterator.hasNext())
                        {
                            BarrageTaskListener task = (BarrageTaskListener) iterator.next();
                            task.onLoadFailed(picInfo, result.errorCode, "");
                        }
                    }
                });

                // With cancelled set, the woken run ends as a failure and onFinish(false) chains
                // no page.
                dataReady.signalAll();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                lock.unlock();
            }
        }
    };

    /**
     * 缓存数据，与已缓存的弹幕合并
     * @param batch 返回的弹幕数据
     */
    private void applyBatch(BarrageBatch batch)
    {
        // Returns without change for a missing or empty page, so an empty reply never overwrites
        // cached data.
        if (batch == null || batch.barrageList == null || batch.barrageList.size() <= 0)
        {
            return;
        }
        // The key uses the task manager's cache key for the picture, this task's queueSeq and
        // subSeq 0. All pages of one picture therefore land in one entry, ranked by the current
        // seq.
        BarrageRequestKey key = new BarrageRequestKey(taskManager.getCacheKey(picInfo), getQueueSeq(), 0);
        key.setPicInfo(picInfo);
        Pair<List<ComicBarrageInfo>, Boolean> pair = taskManager.getCachedBarrage(key);
        if (pair == null)
        {
            pair = new Pair(batch.barrageList, batch.isEnd);
        }
        else
        {
            // The cached list is appended to in place, so the pair already in the cache grows too.
            // After the duplicate removal, isEnd is taken from the newest page.
            List<ComicBarrageInfo> barrageInfos = (List) pair.first;
            barrageInfos.addAll(batch.barrageList);
            if (DebugLog.isEnabled())
            {
                DebugLog.debug(TAG, DebugLog.LEVEL_DEV, "before BarrageInfos size=" + barrageInfos.size());
            }
            BarrageHelper.removeDuplicates(barrageInfos);
            if (DebugLog.isEnabled())
            {
                DebugLog.debug(TAG, DebugLog.LEVEL_DEV, "after BarrageInfos size=" + barrageInfos.size());
            }
            pair = new Pair(barrageInfos, batch.isEnd);
        }
        // picInfo and the cache share one list object, and a cache eviction clears
        // picInfo.barrageList.
        picInfo.barrageList = pair.first;
        barrageCache.put(key, pair);
    }

    /**
     * Compares the reply's three ids with this picture's, the same fields getTaskKey is built
     * from.
     */
    private boolean matchesPic(String comicId, String sectionId, String picId)
    {
        return picInfo.comicId.equals(comicId) && picInfo.sectionId.equals(sectionId) && picInfo.picId.equals(picId);
    }

    /**
     * Tasks are equal when their keys match, so a follow-up page task equals the task that created
     * it.
     */
    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if (other instanceof BarrageTask)
        {
            BarrageTask task = (BarrageTask) other;
            result = TextUtils.equals(getTaskKey(), task.getTaskKey());
        }
        return result;
    }
}

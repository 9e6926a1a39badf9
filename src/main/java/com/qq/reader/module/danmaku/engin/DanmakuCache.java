/*
 * Holds waiting danmaku items and turns them into drawable danmakus on a background thread.
 * fillDanmaku moves the head item, together with the requesting row and config, into a bounded
 * pending queue. The cache thread takes each entry, reuses a released danmaku of the same priority
 * or asks the builder for a new one, then measures and pre-draws it before adding it to the row.
 * onDanmakuRemoved appends the item to the waiting list again when the config filter accepts it,
 * and keeps the danmaku for reuse. Entry arrays return to a pool after each successful handoff.
 */
package com.qq.reader.module.danmaku.engin;

import com.qq.reader.module.danmaku.engine.DanmakuBuilder;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.Danmaku;
import com.qq.reader.module.danmaku.render.IconBubbleDanmaku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DanmakuCache implements DanmakuCallback {
    /**
     * Waiting items in order; fillDanmaku always takes index 0 and re-accepted items are appended,
     * so items cycle round.
     */
    private List<DanmakuItem> danmakus = Collections.synchronizedList(new ArrayList<DanmakuItem>());
    private DanmakuBuilder builder;
    private Thread thread;
    private CacheTask cacheTask;
    /**
     * Each entry is {DanmakuItem, DanmakuRetainer, DanmakuContext}; after a successful handoff it
     * goes back to pool and fillDanmaku reuses it.
     */
    private ArrayBlockingQueue<Object[]> pendingQueue = new ArrayBlockingQueue<>(500);
    private Queue<Object[]> pool = new ConcurrentLinkedQueue<Object[]>();
    /**
     * Danmakus already reset by onDanmakuRemoved, waiting to be reinitialised for an item of the
     * same priority.
     */
    private final Queue<Danmaku> releasedDanmakus = new ConcurrentLinkedQueue<>();

    public DanmakuCache(DanmakuBuilder builder) {
        this.builder = builder;
        // Without a builder, every item becomes an IconBubbleDanmaku built from the row's speed
        // and viewport size.
        if (this.builder == null) {
            this.builder = new DanmakuBuilder() {
                @Override
                public Danmaku createDanmaku(DanmakuItem item, DanmakuRetainer retainer, DanmakuContext danmakuConfig) {
                    return new IconBubbleDanmaku(item, retainer.getSpeed(), retainer.getViewportSize(), danmakuConfig);
                }
            };
        }
    }

    public void stop() {
        if (cacheTask != null) {
            // cancelled is set before the interrupt; the interrupt only wakes a blocked take,
            // which clears the interrupt flag, so the loop ends by seeing cancelled.
            cacheTask.cancelled = true;
        }
        if (thread != null) {
            thread.interrupt();
        }
        // Each discarded entry resets its row.
        clearPending();
    }

    public void flush() {

    }

    public void start() {
        // Cancels any earlier task first, then starts a fresh one.
        stop();
        cacheTask = new CacheTask();
        thread = new Thread(cacheTask);
        thread.start();
    }

    private void clearPending() {
        Iterator<Object[]> iterator = pendingQueue.iterator();
        while (iterator.hasNext()) {
            Object[] item = iterator.next();
            ((DanmakuRetainer) item[1]).reset();
            iterator.remove();
        }
    }

    /**
     * 添加弹幕，clear为true时先清空已有弹幕
     */
    public void addDanmakus(List<DanmakuItem> danmakuItemList, boolean clear) {
        if (danmakuItemList != null) {
            if (clear) {
                danmakus.clear();
            }
            danmakus.addAll(danmakuItemList);
        }
    }

    public void clear() {
        try {
            danmakus.clear();
            clearPending();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void addDanmaku(DanmakuItem item) {
        danmakus.add(item);
    }

    @Override
    public void onDanmakuRemoved(Danmaku danmaku, DanmakuRetainer retainer, DanmakuContext danmakuConfig) {
        DanmakuItem toBeReleased = danmaku.getItem();
        // A null item, or one the filter rejects, is not requeued, but the listener still hears of
        // the release with that item.
        if (toBeReleased != null && danmakuConfig.getFilter().accept(toBeReleased)) {
            danmakus.add(toBeReleased);
        }
        danmaku.reset();
        releasedDanmakus.offer(danmaku);
        danmakuConfig.getListener().onDanmakuReleased(toBeReleased);
    }

    @Override
    public boolean fillDanmaku(DanmakuRetainer retainer, DanmakuContext danmakuConfig) {
        if (!danmakus.isEmpty()) {
            // Taken from the head, so items are handed out in insertion order.
            DanmakuItem toAdd = danmakus.remove(0);
            Object[] item = pool.poll();

            // A pooled array is reused when one is available; either way its three slots are
            // overwritten with the item, the row and the config.
            if (item == null) {
                item = new Object[3];
                item[0] = toAdd;
                item[1] = retainer;
                item[2] = danmakuConfig;
            } else {
                item[0] = toAdd;
                item[1] = retainer;
                item[2] = danmakuConfig;
            }

            danmakuConfig.getListener().onDanmakuEnqueued(toAdd);
            // offer does not block; the method reports true once the item has left the waiting
            // list.
            pendingQueue.offer(item);
            return true;
        }
        return false;
    }

    private class CacheTask implements Runnable {
        private boolean cancelled;

        public void run() {
            while (!Thread.interrupted() && !cancelled) {
                boolean poped = false;
                DanmakuRetainer retainer = null;
                Danmaku danmaku = null;
                try {
                    // Blocks until an entry is queued; stop's interrupt ends the wait.
                    Object[] item = pendingQueue.take();
                    DanmakuItem danmakuItem = (DanmakuItem) item[0];
                    retainer = ((DanmakuRetainer) item[1]);
                    DanmakuContext danmakuConfig = (DanmakuContext) item[2];


                    if (!releasedDanmakus.isEmpty()) {
                        // 从已释放弹幕队列中获取弹幕复用
                        for (Danmaku recycled : releasedDanmakus) {
							if (recycled.getPriority() == danmakuItem.getPriority()) {
                                danmaku = recycled;
                                danmaku.init(danmakuItem, retainer.getSpeed(), retainer.getViewportSize());
                                releasedDanmakus.remove(danmaku);
                                break;
                            }
                        }
                    }

                    if (danmaku == null) {
                        danmaku = builder.createDanmaku(danmakuItem, retainer, danmakuConfig);
                    }

                    if (danmaku != null) {
                        danmaku.measure();
                        danmakuConfig.getListener().onDanmakuPrepared(danmakuItem);
                        // Drawn once with a null canvas and zero elapsed time, using the
                        // configured duration, before the row receives it.
                        danmaku.draw2(null, 0, danmakuConfig.getDuration(), danmakuConfig.getDuration());
                    }
                    // If stop ran during preparation, the danmaku is not handed over; poped stays
                    // false, so finally resets the row.
                    if (cancelled || Thread.interrupted()) {
                        continue;
                    }
                    poped = true;

                    retainer.add(danmaku);

                    // The entry array goes back to the pool only after a successful add.
                    pool.offer(item);
                } catch (InterruptedException e) {
                    // The interrupt flag is cleared when take throws, so the loop keeps running
                    // unless cancelled is set; the remaining entries are dropped and their rows
                    // reset.
                    clearPending();
                } catch (Exception e) {
                    // 处理失败时跳过该条弹幕
                } finally {
                    if (retainer != null && !poped) {
                        retainer.reset();
                    }
                }
            }
        }
    }
}

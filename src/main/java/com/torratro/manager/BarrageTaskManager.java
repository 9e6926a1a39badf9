/*
 * For each picture, builds a key from its comic, section and picture ids and looks it up in the
 * service's barrage memory cache. On a hit it fills the picture's barrageList and tells the
 * listener at once. On a miss it dispatches a BarrageTask. Every task sent this way is urgent, so
 * each one gets a fresh queueSeq above any given before.
 */
package com.torratro.manager;

import android.util.Pair;

import com.torratro.core.BarrageDataService;
import com.torratro.downloader.core.cache.BarrageRequestKey;
import com.torratro.entity.ComicBarrageInfo;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.widget.barrage.dispatch.BarrageDispatcher;
import com.torratro.widget.barrage.dispatch.BarrageTask;
import com.torratro.widget.barrage.dispatch.BarrageTaskListener;

import java.util.List;

/**
 * Loads pictures' barrages: from the service's barrage cache when they are there, else by a
 * BarrageTask a picture on the barrage dispatcher, the latest request first.
 */
public class BarrageTaskManager {
    private final BarrageDataService service;
    private final BarrageDispatcher dispatcher = new BarrageDispatcher();
    /**
     * Only addTask raises this counter, under the instance lock.
     */
    private long queueSeq;

    public BarrageTaskManager(BarrageDataService service) {
        this.service = service;
    }

    public void loadBarrages(List<ComicSectionPicInfo> picInfos, BarrageTaskListener listener) {
        for (ComicSectionPicInfo picInfo : picInfos) {
            BarrageRequestKey key = new BarrageRequestKey(getCacheKey(picInfo), queueSeq, 0);
            key.setPicInfo(picInfo);
            Pair<List<ComicBarrageInfo>, Boolean> cached = getCachedBarrage(key);
            if (cached != null) {
                picInfo.barrageList = cached.first;
                listener.onLoadSuccess(picInfo);
            } else {
                // The task is built with the current queueSeq. Because urgent is true, addTask
                // replaces it with the incremented value before dispatch.
                addTask(new BarrageTask(queueSeq, picInfo, listener), true);
            }
        }
    }

    /**
     * urgent: the task goes ahead of those queued before it.
     */
    public synchronized void addTask(BarrageTask task, boolean urgent) {
        if (urgent) {
            // Pre-increment: with queueSeq at 4, this task gets 5 and the counter stays at 5.
            task.setQueueSeq(++queueSeq);
        }
        dispatcher.execute(task);
    }

    public String getCacheKey(ComicSectionPicInfo picInfo) {
        // Example: comic 12, section 3 and picture p7 give the key "12-3-p7".
        return picInfo.comicId + "-" + picInfo.sectionId + "-" + picInfo.picId;
    }

    public Pair<List<ComicBarrageInfo>, Boolean> getCachedBarrage(BarrageRequestKey key) {
        // loadBarrages treats a null pair as a miss and reads only the list half.
        return service.barrageMemCache.get(key);
    }
}

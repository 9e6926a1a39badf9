/*
 * Hosts the vote dialog danmaku surface: it builds the shared engine configuration lazily, lays
 * out three horizontal rows with shuffled speeds, and forwards engine events to a replaceable
 * DanmakuListener. getDanmakuConfig creates the bitmap map that serves as the engine image pool,
 * and clearSurface stops the engine and empties that pool. Items are turned into on-screen
 * danmakus by DanmakuItemFactory.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.danmaku.engin.BaseDanmakuSurfaceViewContainer;
import com.qq.reader.module.danmaku.engin.DanmakuRetainer;
import com.qq.reader.module.danmaku.engine.DanmakuBuilder;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.engine.DanmakuFilter;
import com.qq.reader.module.danmaku.engine.DanmakuStateListener;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.Danmaku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DanmakuContainer extends BaseDanmakuSurfaceViewContainer implements DanmakuStateListener {
    /**
     * Image pool handed to the engine config; it is created together with the config and released
     * in clearSurface.
     */
    private Map<String, Bitmap> bitmapCache;

    public interface DanmakuListener {
        void onFinished();

        void onItemShown(DanmakuItem item);

        void onItemRemoved(DanmakuItem item);
    }

    /**
     * Default no-op listener, so callbacks work without setup; setDanmakuListener may replace it
     * with null, which every caller checks for.
     */
    private DanmakuListener listener = new DanmakuListener() {
        @Override
        public void onFinished() {
        }

        @Override
        public void onItemShown(DanmakuItem item) {
        }

        @Override
        public void onItemRemoved(DanmakuItem item) {

        }
    };

    public void setDanmakuListener(DanmakuListener listener) {
        this.listener = listener;
    }

    public DanmakuContainer(Context context) {
        super(context);
    }

    public DanmakuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public DanmakuContext getDanmakuConfig() {
        // Built once; later calls return the same config and the same pool.
        if (config == null) {
            bitmapCache = new HashMap<>();
            DanmakuContext.Builder builder = new DanmakuContext.
                    Builder();
            builder.setContext(getContext());
            builder.setHandler(new Handler(Looper.getMainLooper()));
            builder.setListener(this);
            builder.setFilter(new DanmakuFilter() {
                @Override
                public boolean accept(DanmakuItem item) {
                    // Priority 1 items are rejected outright; the rest pass only when their time
                    // value equals the current danmaku group id, so only one group is shown at a
                    // time.
                    if (item.getPriority() == 1) {
                        return false;
                    } else {
                        return getCurrentDanmakuGroupId() == item.getTime();
                    }
                }
            });
            // This duration also scales the per-row speeds in layoutDanmakus.
            builder.setDuration(16);
            builder.setImagePool(bitmapCache);
            config = builder.build();
        }
        return config;
    }

    @Override
    public DanmakuBuilder getDanmakuBuilder() {
        return new DanmakuItemFactory();
    }

    @Override
    public void onDanmakuClicked(Danmaku danmaku) {
        // A click reports the clicked item through onItemRemoved; a null danmaku reports null.
        if (listener != null) {
            if (danmaku == null) {
                listener.onItemRemoved(null);
            } else {
                listener.onItemRemoved(danmaku.getItem());
            }
        }
    }

    @Override
    public void layoutDanmakus(List<DanmakuRetainer> danmakuList, Rect dirtyRect) {
        int viewportSize = dirtyRect.width();
        // three rows, each given one of three speeds in random order
        List<Integer> speeds = new ArrayList<>();
        // Speed is viewport width times duration divided by 5000, 4000 or 3000 in integer math: a
        // 1080 px width with duration 16 gives 17280, then 3, 4 and 5. Widths under 313 px make
        // the first of these 0.
        int normalSpeed = viewportSize * getDanmakuConfig().getDuration();
        speeds.add(normalSpeed / 5000);
        speeds.add(normalSpeed / 4000);
        speeds.add(normalSpeed / 3000);

        // Shuffling hands the three speeds to the rows in a random order on each layout.
        Collections.shuffle(speeds);

        int margin = DisplayUtils.dp2px(16.0F);
        int height = DisplayUtils.dp2px(30.0F);
        // The gap between rows is the leftover height split in two, capped at 30 dp; a short rect
        // makes it negative, and the rows then overlap.
        float range = Math.min((dirtyRect.height() - 2 * margin - 3 * height) / 2f, DisplayUtils.dp2px(30.0F));
        for (int i = 0; i < 3; i++) {
            // Row i starts at the margin plus i gaps and i row heights.
            int y = (int)(margin + i * range + i * height);
            // The negated speed makes every row move toward smaller x.
            DanmakuRetainer danmakuRetainer = new DanmakuRetainer(i, y, -speeds.get(i), dirtyRect.width());
            danmakuRetainer.setCallback(cacher);
            danmakuList.add(danmakuRetainer);
        }
    }

    @Override
    public void clearDanmakus() {
        // Clears the cacher first, then each row retainer.
        cacher.clear();
        for (DanmakuRetainer retainer : danmakus) {
            retainer.clear();
        }
    }

    @Override
    public void onItemAdded(DanmakuItem item) {
    }

    @Override
    public void onItemRemoved(DanmakuItem item) {
    }

    @Override
    public void onItemPassed(DanmakuItem item) {
    }

    @Override
    public void updateDeltaTime() {
        // The engine's delta-time hook is reported to the listener as onFinished.
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onItemShown(DanmakuItem item) {
        if (listener != null) {
            listener.onItemShown(item);
        }
    }

    public void clearSurface() {
        // Stops drawing before the pool is emptied; the null check turns a second call, or a call
        // made before any config exists, into just stop.
        stop();
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
            config.clearImagePool();
        }
    }
}

/*
 * Maps an item's priority to a renderer: 1 becomes an AdDanmaku and 2 to 4 a TicketDanmaku, each
 * built with the retainer's speed and viewport size.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import com.qq.reader.module.danmaku.engin.DanmakuRetainer;
import com.qq.reader.module.danmaku.engine.DanmakuBuilder;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.BaseDanmaku;
import com.qq.reader.module.danmaku.render.Danmaku;

public class DanmakuItemFactory implements DanmakuBuilder {
    @Override
    public Danmaku createDanmaku(DanmakuItem item, DanmakuRetainer retainer, DanmakuContext config) {
        BaseDanmaku danmaku = null;
        switch (item.getPriority()) {
            case 1:
                danmaku = new AdDanmaku(item, retainer.getSpeed(), retainer.getViewportSize(), config);
                break;
            case 2:
            case 3:
            case 4:
                danmaku = new TicketDanmaku(item, retainer.getSpeed(), retainer.getViewportSize(), config);
                break;
            // Any other priority yields null, so callers must handle a missing danmaku.
            default:
                break;
        }
        return danmaku;
    }
}

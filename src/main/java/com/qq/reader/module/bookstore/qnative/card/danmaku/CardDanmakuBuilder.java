/*
 * Builds the drawable danmaku for the card view, turning an item into a CardDanmakuItem that takes
 * its speed and viewport size from the retainer of the track it runs on.
 */
package com.qq.reader.module.bookstore.qnative.card.danmaku;

import com.qq.reader.module.danmaku.engin.DanmakuRetainer;
import com.qq.reader.module.danmaku.engine.DanmakuBuilder;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.Danmaku;

public class CardDanmakuBuilder implements DanmakuBuilder {

	public CardDanmakuBuilder() {
	}

	@Override
	public Danmaku createDanmaku(DanmakuItem item, DanmakuRetainer retainer, DanmakuContext config) {
		CardDanmakuItem danmaku = null;
		// Only priority 1 makes a danmaku; any other priority falls through to default and returns
		// null, so that item gets nothing drawn.
		switch (item.getPriority()) {
			case 1:
				danmaku = new CardDanmakuItem(item,
						retainer.getSpeed(),
						retainer.getViewportSize(),
						config);
				break;
			default:
				break;
		}
		return danmaku;
	}
}

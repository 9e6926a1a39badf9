/*
 * Shows a source's danmakus inside a given FrameLayout. It builds a container whose image pool is
 * the source's own, puts it in place of the holder's children, then queues the items and starts
 * it. If the source is null, or its pool or list is missing or empty, it returns false and leaves
 * the holder as it is.
 */
package com.qq.reader.module.bookstore.qnative.card.danmaku;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.qq.reader.ReaderApplication;
import com.qq.reader.module.danmaku.model.DanmakuItem;

import java.util.List;
import java.util.Map;

/**
 * 在卡片中展示弹幕
 */
public class CardDanmakuHost {

	private CardDanmakuContainer container;

	public boolean showDanmakus(final DanmakuHost source, FrameLayout holder) {
		if (source == null) {
			return false;
		}

		final Map<String, Bitmap> imagePool = source.getImagePool();
		final List<DanmakuItem> danmakus = source.getDanmakus();

		if (imagePool != null && danmakus != null && danmakus.size() > 0) {
			// Built with releaseOnDetach false, so detaching keeps the source's pool, and only
			// release(true) clears it.
			container = new CardDanmakuContainer(ReaderApplication.getApplicationImp(), false) {
				@Override
				protected Map<String, Bitmap> startThread() {
					return imagePool;
				}
			};
			// Children are removed before the add, so the holder shows just this container.
			holder.removeAllViews();
			holder.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			container.addDanmakus(danmakus, true);
			container.start();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing until a showDanmakus call has succeeded, and it only reaches the most recent
	 * container.
	 */
	public void release(boolean shouldClearImages) {
		if (container != null) {
			container.release(shouldClearImages);
		}
	}

}

/*
 * Sets up the danmaku engine for cards as an abstract view container drawn on a canvas. The first
 * getDanmakuConfig call builds and keeps one DanmakuContext: callbacks on the main looper, a
 * filter that lets every item through, duration 16, and an image pool from the subclass's
 * startThread. layoutDanmakus builds three tracks, each made by CardDanmakuBuilder. Engine events
 * for an empty queue, a recycled item or a click go on to the DanmakuListener. Leaving the window
 * stops the container, and it clears the image pool only when releaseOnDetach is true.
 */
package com.qq.reader.module.bookstore.qnative.card.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.danmaku.engin.BaseDanmakViewContainerDrawByCanvas;
import com.qq.reader.module.danmaku.engin.DanmakuRetainer;
import com.qq.reader.module.danmaku.engine.DanmakuBuilder;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.engine.DanmakuEngineListener;
import com.qq.reader.module.danmaku.engine.DanmakuFilter;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.Danmaku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class CardDanmakuContainer extends BaseDanmakViewContainerDrawByCanvas implements DanmakuEngineListener {

	public interface DanmakuListener {
		public void onDanmakuEmpty();

		public void afterDanmakuRecycle(DanmakuItem item);

		public void onClickDanmaku(DanmakuItem item);
	}

	// 容器退出的时候，默认清空图片池
	private boolean releaseOnDetach = true;
	/**
	 * The default listener does nothing, so events are dropped until setDanmakuListener is called;
	 * setting null also drops them, since each call site checks for null.
	 */
	private DanmakuListener listener = new DanmakuListener() {
		@Override
		public void onDanmakuEmpty() {

		}

		@Override
		public void afterDanmakuRecycle(DanmakuItem item) {
		}

		@Override
		public void onClickDanmaku(DanmakuItem item) {

		}
	};

	public CardDanmakuContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardDanmakuContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The two constructors that take attributes keep releaseOnDetach true, while this one lets
	 * hosts that share a pool pass false.
	 */
	public CardDanmakuContainer(Context context, boolean releaseOnDetach) {
		super(context);
		this.releaseOnDetach = releaseOnDetach;
	}

	public void setDanmakuListener(DanmakuListener listener) {
		this.listener = listener;
	}

	@Override
	public DanmakuContext getDanmakuConfig() {
		// Built once and cached in config, so the filter, duration and pool chosen here hold for
		// the container's whole life, and startThread is called only once.
		if (config == null) {
			DanmakuContext.Builder builder = new DanmakuContext.Builder();
			builder.setContext(getContext());
			builder.setHandler(new Handler(Looper.getMainLooper()));
			builder.setListener(this);
			/**
			 * CardDanmakuContainer所有的弹幕都显示,默认所有弹幕全部都接收放行
			 */
			builder.setFilter(new DanmakuFilter() {
				@Override
				public boolean accept(DanmakuItem danmaku) {
					return true;
				}
			});
			// The duration also scales the per-track skip counts in layoutDanmakus.
			builder.setDuration(16);
			builder.setImagePool(startThread());
			config = builder.build();
		}
		return config;
	}

	/**
	 * 控制返回具体样式的弹幕
	 */
	@Override
	public DanmakuBuilder getDanmakuBuilder() {
		return new CardDanmakuBuilder();
	}

	@Override
	public void onDanmakuClicked(Danmaku danmaku) {
		if (listener != null) {
			if (danmaku == null) {
				listener.onClickDanmaku(null);
			} else {
				listener.onClickDanmaku(danmaku.getItem());
			}
		}
	}

	@Override
	public void layoutDanmakus(final List<DanmakuRetainer> danmakuList, Rect viewportSize) {
		// Skip counts grow with width and duration, and integer division truncates them: with
		// duration 16 and width 1000 the tracks get 3, 4 and 5 before the shuffle.
		int width = viewportSize.width();
		// 总共有三个道数
		List<Integer> skipCount = new ArrayList<>();
		// 跳过数从第一道到第三道越来越大
		skipCount.add(getDanmakuConfig().getDuration() * width / 5000);
		skipCount.add(getDanmakuConfig().getDuration() * width / 4000);
		skipCount.add(width * getDanmakuConfig().getDuration() / 3000);
		// 将弹幕跳过数随机打乱，随机选择三道中某一道作为自己实际跳过数
		Collections.shuffle(skipCount);

		// The height fills what is left after two 16dp margins and three 30dp gaps, halved and
		// capped at 30dp; for a 200px view at density 1, (200-32-90)/2 = 39, which is capped to
		// 30.
		int topTrackMargin = DisplayUtils.dp2px(16.0F);
		int trackSpacing = DisplayUtils.dp2px(30.0F);

		//弹幕高度，根据控件总高度减去顶部跟底部边距， 以及道之间的间隔，然后算出弹幕高度，最多到30dp这个高度
		float danmakuHeight = Math.min((viewportSize.height()
						- topTrackMargin * 2.0F
						- trackSpacing * 3
				)
				/ 2.0F, DisplayUtils.dp2px(30.0F));

		for (int i = 0; i < 3; i++) {
			// With that 30px height and 30px gaps, the three tops come out as 16, 76 and 136; the
			// shuffled skip count goes in negated.
			DanmakuRetainer danmakuRetainer = new DanmakuRetainer(i,
					(int) (topTrackMargin + i * danmakuHeight + i * trackSpacing),
					-skipCount.get(i),
					viewportSize.width());
			// Each track reports back to the cacher that the base container shares.
			danmakuRetainer.setCallback(this.cacher);
			danmakuList.add(danmakuRetainer);
		}
	}

	@Override
	public void onDanmakuAdded(DanmakuItem item) {

	}

	@Override
	public void onDanmakuStarted(DanmakuItem item) {

	}

	@Override
	public void onDanmakuEnded(DanmakuItem item) {

	}

	@Override
	public void onDanmakuQueueEmpty() {
		if (listener != null) {
			listener.onDanmakuEmpty();
		}
	}

	@Override
	public void onDanmakuRecycled(DanmakuItem item) {
		if (listener != null) {
			listener.afterDanmakuRecycle(item);
		}
	}

	/**
	 * stop() always runs, and the pool is cleared only if it was built and shouldClearImages is
	 * set, so the bitmaps of a shared pool survive a release(false).
	 */
	public void release(boolean shouldClearImages) {
		stop();
		if (config != null && shouldClearImages) {
			config.clearImagePool();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching releases by the constructor's choice; hosts that pass false keep their pool
		// after the view leaves the window.
		release(releaseOnDetach);
	}

	/**
	 * Supplies the image pool; it is called once, when the config is first built.
	 */
	protected abstract Map<String, Bitmap> startThread();
}

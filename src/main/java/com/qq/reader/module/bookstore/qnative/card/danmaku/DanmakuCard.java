/*
 * A bookstore card that shows danmakus inside the danmakuParent frame of its layout. parseData
 * fills the list with 100 generated priority-1 items, and setDanmaku can replace them. attachView
 * keeps one container across binds: it stops the old run, adds the container back, queues the list
 * and starts it. The container's image pool is this card's map, which stays in place because every
 * release here passes false.
 */
package com.qq.reader.module.bookstore.qnative.card.danmaku;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.danmaku.model.DanmakuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DanmakuCard extends BaseCard implements CardDanmakuContainer.DanmakuListener {

	private List<DanmakuItem> mDanmakus = new ArrayList<>();
	private CardDanmakuContainer mDanmakuContainer;
	private FrameLayout danmakuParent;

	/**
	 * Starts empty and is owned by the card, so it lives as long as the card does.
	 */
	private Map<String, Bitmap> imagePool = new HashMap<>();

	public DanmakuCard(BaseNativePage baseNativePage, String s) {
		super(baseNativePage, s);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.danmaku_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		//初始化mock数据
		for (int i = 0; i < 100; i++) {
			CardDanmakuData cardDanmakuData = new CardDanmakuData();
			cardDanmakuData.setText("我是弹幕,我是弹幕 " + i);
			// Priority 1 is the only one CardDanmakuBuilder turns into a drawn danmaku.
			cardDanmakuData.setPriority(1);
			mDanmakus.add(cardDanmakuData);

		}
		return true;
	}

	@Override
	public void attachView() {
		//初始化数据
		danmakuParent = (FrameLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.danmakuParent);
		// The previous run is stopped before it is bound again, so the same container is not
		// started twice; the pool is kept.
		if (mDanmakuContainer != null) {
			mDanmakuContainer.release(false);
		}
		// This also detaches a container that is already in place, which releases with false
		// because it was built that way.
		danmakuParent.removeAllViews();

		if (mDanmakuContainer == null) {
			mDanmakuContainer = new CardDanmakuContainer(this.getEvnetListener().getFromActivity(), false) {
				@Override
				protected Map<String, Bitmap> startThread() {
					return imagePool;

				}

			};
		}
		danmakuParent.addView(mDanmakuContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mDanmakuContainer.addDanmakus(mDanmakus, true);
		// This card's listener callbacks are all empty, so registering it only replaces the
		// container's default.
		mDanmakuContainer.setDanmakuListener(this);
		mDanmakuContainer.start();
	}

	/**
	 * The items are copied into the card's own list, so later changes to the caller's list have no
	 * effect; they show on the next attachView.
	 */
	public void setDanmaku(List<DanmakuItem> mDanmakus) {
		this.mDanmakus.clear();
		this.mDanmakus.addAll(mDanmakus);

	}

	@Override
	public void onDanmakuEmpty() {

	}

	@Override
	public void afterDanmakuRecycle(DanmakuItem item) {

	}

	@Override
	public void onClickDanmaku(DanmakuItem item) {

	}

	@Override
	public void onCardShouldDestroy() {
		super.onCardShouldDestroy();
		// Stops the container without clearing the pool, which stays with the card.
		if (mDanmakuContainer != null) {
			mDanmakuContainer.release(false);
		}
	}
}

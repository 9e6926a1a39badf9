/*
 * Base of feed cards: keeps the JSON each card was filled from, tracks clicked cards in a
 * process-wide set keyed by card id, and attaches long-click removal. Order matters:
 * setLongClickToRemove must come before setCardRootView, and checkClickEnable does nothing until a
 * root view is set.
 */
package com.qq.reader.module.feed.data.impl;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 信息流卡片的基类: 记下生成卡片的原始 json (用于缓存后重建), 点过的状态, 长按/侧滑移除
 */
public abstract class FeedBaseCard extends BaseCard {

    /** 本次运行中点过的卡片, 按 cardId 记, 列表重建后仍显示为已读 */
    private static final Set<String> sClickedCards = Collections.synchronizedSet(new HashSet<String>());

    /** 点击卡片时是否记为已读 */
    public boolean isClickEnable = false;

    protected String mMediaId;
    protected boolean mShowDivider = false;
    protected int mIndex;
    /** 卡片标题与点标题打开的 qurl */
    protected String mTitle;
    protected String mQURL;

    private JSONObject mDataSource;
    private boolean mRemovable = false;
    private FeedCardRemovedListener mRemovedListener;

    public FeedBaseCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public boolean fillData(JSONObject jsonObject) {
        // Stored before super.fillData so the source is kept even when parsing fails.
        mDataSource = jsonObject;
        return super.fillData(jsonObject);
    }

    /** 没有自己内容的卡片(常驻栏目等): 有数据就算解析成功 */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return jsonObject != null;
    }

    /** 生成这张卡片的 json, 存入缓存后可用 FeedCardFactory.createCard 重建 */
    public JSONObject getDataSourceObj() {
        // Never null: an unfilled card yields a fresh empty object.
        return mDataSource != null ? mDataSource : new JSONObject();
    }

    @Override
    public void setCardRootView(View view) {
        super.setCardRootView(view);
        // mRemovable is read once here, so setLongClickToRemove called after the root view is set
        // adds no long-click handler.
        if (view != null && mRemovable) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mRemovedListener != null) {
                        mRemovedListener.onCardRemoveRequested(FeedBaseCard.this);
                        return true;
                    }
                    // With no listener the long press is not consumed and falls through.
                    return false;
                }
            });
        }
    }

    /** 长按卡片请求移除(收藏页等) */
    public void setLongClickToRemove() {
        mRemovable = true;
    }

    /** 列表允许侧滑移除的卡片 */
    public boolean swipeEnable() {
        return mRemovable;
    }

    public void setIRemovedListener(FeedCardRemovedListener listener) {
        mRemovedListener = listener;
    }

    public void setShowDivider(boolean show) {
        mShowDivider = show;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /** 卡片被点过 */
    public boolean isClickedStatus() {
        // A card with a null id never counts as clicked and cannot be marked; cards sharing an id
        // share the state.
        return getCardId() != null && sClickedCards.contains(getCardId());
    }

    /** 记为点过 */
    public void doClickedCard() {
        if (getCardId() != null) {
            sClickedCards.add(getCardId());
        }
    }

    /** 可点的卡片: 点击根视图时记为已读 */
    public void checkClickEnable() {
        View root = getCardRootView();
        if (root == null) {
            return;
        }
        if (isClickEnable) {
            // Each call installs a new listener, replacing any previous one on the root.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickedCard();
                }
            });
        } else {
            // Without isClickEnable the root neither records reads nor takes taps.
            root.setClickable(false);
        }
    }
}

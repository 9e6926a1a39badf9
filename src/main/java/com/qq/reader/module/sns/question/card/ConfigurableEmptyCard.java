/*
 * Empty-state card whose content is filled in by the caller. The constructor stores an attach
 * callback and an event listener and presets mDataState. attachView then hands the layout's
 * EmptyView to that callback so the callback can set its text and icon.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.EmptyView;

import org.json.JSONObject;

public class ConfigurableEmptyCard extends BaseEmptyCard {
	private OnAttachListener mOnAttachListener;
	
	
	public ConfigurableEmptyCard(BaseNativePage nativePage, OnAttachListener listener, EventListener eventListener) {
		super(nativePage, ConfigurableEmptyCard.class.getSimpleName());
		mOnAttachListener = listener;
		setEventListener(eventListener);
		mDataState = 1001;
	}

	@Override
	public int getResLayoutId() {
		return R.layout.normal_empty_view_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		// Nothing is parsed here; all visible content comes from the attach callback.
		return true;
	}

	@Override
	public void attachView() {
		// With no callback, the empty view keeps its layout defaults.
		if (mOnAttachListener != null) {
			mOnAttachListener.onAttach((EmptyView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.empty_view));
		}
	}
	
	public static interface OnAttachListener{
		public void onAttach(EmptyView emptyView);
	}
}

/*
 * Shows one VIP card face in a `VipCardFaceItemView`. `parseData` builds a `CardFaceItem` from
 * JSON, and `attachView` makes the view visible, binds the item to it and to the statistics tag.
 * When the view's button is pressed for a face that is not in use, the face's id, auto flag, url,
 * jumpUrl and owned flag go in a `Bundle` to the event listener's `doFunction`.
 */
package com.qq.reader.module.usercenter.cards;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.usercenter.model.CardFaceItem;
import com.qq.reader.module.usercenter.view.VipCardFaceItemView;
import com.qq.reader.statistics.StatManager;

import org.json.JSONObject;

public class VipCardFaceCard extends BaseCard {
	private VipCardFaceItemView vip_card_face_one;
	/**
	 * Null until `parseData` gets a non-null object. `attachView` passes it on without a check.
	 */
	private CardFaceItem cardFaceItem;

	public VipCardFaceCard(BaseNativePage nativePage, String name) {
		super(nativePage, name);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.card_face_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		boolean result = false;
		if (jsonObject != null) {
			cardFaceItem = new CardFaceItem();
			cardFaceItem.parseFromJson(jsonObject);
			result = true;
		}
		return result;
	}

	public CardFaceItem getCardFaceItem() {
		return cardFaceItem;
	}

	@Override
	public void attachView() {
		vip_card_face_one = (VipCardFaceItemView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.vip_card_face_one);
		vip_card_face_one.setVisibility(View.VISIBLE);
		vip_card_face_one.setOnButtonClickListener(new VipCardFaceItemView.ButtonClickListener() {

			@Override
			public void onButtonClick(View v, CardFaceItem item) {
				// Pressing the face already in use does nothing.
				if (!item.isUsing()) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", item.getId());
					bundle.putInt("auto", item.getAuto());
					bundle.putString("url", item.getUrl());
					bundle.putString("jumpUrl", item.getJumpUrl());
					bundle.putBoolean("owned", item.isOwned());
					getEvnetListener().doFunction(bundle);
				}
			}
		});
		vip_card_face_one.setViewData(cardFaceItem);
		StatManager.getInstance().bindItemTag(vip_card_face_one.getPerformClickView(), cardFaceItem);
	}
}

/*
 * Shows a points total in a header card, with a description chosen by whether the card type string
 * marks consumption.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.text.TextUtils;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class FansRecordTopCard extends BaseCard {

	private int count;
	private boolean isConsume = false;

	/**
	 * The type string is both the saved card class name and the switch for isConsume: only
	 * "type_fans_record_consume" sets it, and a null or empty type leaves it false.
	 */
	public FansRecordTopCard(BaseNativePage bnpage, String type) {
		super(bnpage, type);
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("type_fans_record_consume")) {
				isConsume = true;
			} else {
				isConsume = false;
			}
		}
	}

	@Override
	public int getResLayoutId() {
		return R.layout.fans_record_top_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		if (jsonObject != null) {
			// A missing total reads as 0 and is still displayed.
			count = jsonObject.optInt("total");

			return true;
		} else {
			return false;
		}
	}

	@Override
	public void attachView() {
		TextView tvCount = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_fans_record_top_count);
		TextView tvDesc = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_fans_record_top_desc);

		// Negative totals are not written, so the count view keeps its previous text.
		if (count >= 0)
			tvCount.setText(count + "");
		if (isConsume) {
			tvDesc.setText("已消耗活跃点");
		} else {
			tvDesc.setText("累计获得活跃点");
		}
	}
}

/*
 * Holds one record row made of a name, a points value and a time string read from JSON, and writes
 * them into three text views when attached.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.text.TextUtils;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

import org.json.JSONObject;

public class FansRecordListItemCard extends BaseCard {

	private String name;
	private int fansValue;
	private String time;

	public FansRecordListItemCard(BaseNativePage bnpage, String savedCardClassName) {
		super(bnpage, savedCardClassName);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.fans_record_list_item_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		// Missing keys read as empty strings or 0 through optString and optInt, so the card is
		// accepted whenever the object exists.
		if (jsonObject != null) {
			name = jsonObject.optString("name");
			fansValue = jsonObject.optInt("fansValue");
			time = jsonObject.optString("time");
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void attachView() {
		TextView tvName = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_fans_record_list_item_name);
		TextView tvFansCount = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_fans_record_list_item_fans_count);
		TextView tvTime = ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_fans_record_list_item_time);
		// Empty name and time leave their views untouched; a negative value is skipped the same
		// way, while 0 is shown.
		if (!TextUtils.isEmpty(name)) {
			tvName.setText(name);
		}
		if (fansValue >= 0)
			tvFansCount.setText(fansValue + "");
		if (!TextUtils.isEmpty(time)) {
			tvTime.setText(time);
		}
	}
}

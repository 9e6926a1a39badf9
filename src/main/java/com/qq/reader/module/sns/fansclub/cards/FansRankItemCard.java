/*
 * Shows one row of a fans ranking list. parseData wraps the JSON in a FansMemberItem. attachView
 * fills in the ranking, the nickname, the value, a value label chosen by mTag, the avatar and an
 * optional title icon. The row and its mask image both open the member's home page through one
 * debounced listener. updateIndex and getItemUserInfo let the owning page shift this row's ranking
 * and read its member data after parsing.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.helper.FansTextFormatter;
import com.qq.reader.module.sns.fansclub.item.FansMemberItem;

import org.json.JSONObject;

public class FansRankItemCard extends BaseCard {

	private FansMemberItem item;
	/**
	 * Set by the constructor; "0", "1" and "2" each pick a value label, and any other tag leaves
	 * the label text unchanged.
	 */
	private String mTag = "";

	public FansRankItemCard(BaseNativePage bnpage, String savedCardClassName, String tag) {
		super(bnpage, savedCardClassName);
		mTag = tag;
	}

	@Override
	public int getResLayoutId() {
		return R.layout.fans_rank_item_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		if (jsonObject != null) {
			item = new FansMemberItem();
			item.parseData(jsonObject);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void attachView() {
		// Before a successful parse, nothing is bound and no click listener is set.
		if (item != null) {
			ImageView headImg = ViewHolderUtils.findCachedView(getCardRootView(), R.id.fans_rank_item_icon_img);
			TextView userNameTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.fans_rank_item_username);
			TextView valueTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.fans_rank_item_value_tv);
			TextView valueTipTv = ViewHolderUtils.findCachedView(getCardRootView(), R.id.fans_rank_item_value_tip_tv);
			ImageView maskImg = ViewHolderUtils.findCachedView(getCardRootView(), R.id.fans_rank_item_mask_img);
			TextView tvRanking = ViewHolderUtils.findCachedView(getCardRootView(), R.id.fans_rank_item_index);
			ImageView levelImg = ViewHolderUtils.findCachedView(getCardRootView(), R.id.fans_rank_item_level);

			// The ranking goes through formatTwoDigits before it is displayed.
			tvRanking.setText("" + FansTextFormatter.formatTwoDigits(item.getRanking()));
			userNameTv.setText(item.getNick());
			valueTv.setText("" + item.getNum());
			if ("0".equals(mTag)) {
				valueTipTv.setText("周活跃点");
			} else if ("1".equals(mTag)) {
				valueTipTv.setText("月活跃点");
			} else if ("2".equals(mTag)) {
				valueTipTv.setText("总活跃点");
			}

			ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(item.getIcon(), headImg, ImageOptionsProvider.getInstance().getLocalStoreCoverOptions());
			// A positive title position shows its icon, while 0 or a negative value hides the
			// level image.
			if (item.getTitlePos() > 0) {
				levelImg.setVisibility(View.VISIBLE);
				levelImg.setBackgroundResource(DisplayUtils.getTitleIconRes(item.getTitlePos()));
			} else {
				levelImg.setVisibility(View.GONE);
			}

			getCardRootView().setOnClickListener(clickListener);
			maskImg.setOnClickListener(clickListener);
		}
	}

	private DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			if (item != null) {
				// Only a flag of exactly 1 counts as true; the uid and the author id are both
				// passed as strings along with the icon and nickname.
				boolean isManito = item.getIsManito() == 1;

				JumpUtil.goUserOrAuthorHomePage(getEvnetListener().getFromActivity(),
						isManito, "" + item.getUid(), "" + item.getAuthorId(), item.getIcon(), item.getNick());
			}
		}
	};

	/**
	 * Adds one to the stored ranking, so a row ranked 3 becomes 4, and the next attachView shows
	 * the new value; does nothing before parsing.
	 */
	public void updateIndex() {
		if (item != null) {
			int index = item.getRanking();
			index++;
			item.setRanking(index);
		}
	}

	/**
	 * Returns null until parseData has run with a non-null object.
	 */
	public FansMemberItem getItemUserInfo() {
		return item != null ? item : null;
	}

}

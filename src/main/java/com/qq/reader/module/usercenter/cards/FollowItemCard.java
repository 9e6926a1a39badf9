/*
 * Shows one entry of a follow list, a user or an author, and lets the reader follow them or open
 * their page. `parseData` turns the JSON entry into an `AuthorInfo`. `attachView` fills the name,
 * signature, author badge, avatar, tag and follow button from it. A tap on the follow button goes
 * to `FollowManager`; its callback redraws the button from the returned status and calls
 * `doReSave`. `updateFocusButton` also writes the status back onto `item`, so `reSaveDataBuild`
 * stores the state that is on screen. Taps on the avatar or the card body open the user's page.
 */
package com.qq.reader.module.usercenter.cards;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.StringUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.usercenter.manager.FollowManager;
import com.qq.reader.module.usercenter.model.AuthorInfo;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注项
 */
public class FollowItemCard extends BaseCard {

	/**
	 * Null until `parseData` gets a non-null object. Its status field is changed in place by
	 * `updateFocusButton`.
	 */
	private AuthorInfo item;
	/**
	 * The card name given to the constructor. In the follow click it chooses the statistics event:
	 * "1" gives event_z511, any other value gives event_z512.
	 */
	private String actionTag;
	/**
	 * Sent as the "isOwn" statistics parameter. It stays 0 when the two-argument constructor is
	 * used.
	 */
	private int mIsOwn;

	public FollowItemCard(BaseNativePage nativePage, String name) {
		super(nativePage, name);
		this.actionTag = name;
	}
	
	public FollowItemCard(BaseNativePage nativePage, String name, int isOwn) {
        super(nativePage, name);
        this.actionTag = name;
        this.mIsOwn = isOwn;
    }

	@Override
	public int getResLayoutId() {
		return R.layout.follow_item_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		boolean result = false;
		if (jsonObject != null) {
			item = new AuthorInfo();
			item.parseData(jsonObject);
			item.sign = StringUtils.clean(item.sign);
			result = true;
		}
		return result;
	}

	@Override
	public void attachView() {
		if (item == null) {
			return;
		}

		ImageView imgLogo = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.follow_icon_im);
		ImageView imgLogoTag = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.follow_icon_tag_im);
		TextView txtName = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.follow_content_name_tv);
		ImageView txtAuthor = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.follow_content_author_tag);

		TextView txtDesc = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.follow_content_desc);

		// `trim` is called with no null check, so `attachView` needs `parseData` to have left both
		// name and sign non-null.
		String name = item.name.trim();
		String desc = item.sign.trim();

		txtName.setText(name);
		// An empty signature uses GONE, so the line takes no space in the layout.
		if (TextUtils.isEmpty(desc)) {
			txtDesc.setVisibility(View.GONE);
		} else {
			txtDesc.setVisibility(View.VISIBLE);
			txtDesc.setText(desc);
		}
		if (item.isAuthor == 1) {
			txtAuthor.setVisibility(View.VISIBLE);
			txtAuthor.setImageResource(R.drawable.bookclub_comment_user_tag_author);
		} else {
			txtAuthor.setVisibility(View.GONE);
		}

		// Draws the button from the parsed status; this also stores the same value on `item`.
		updateFocusButton(item.status);

		ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(item.icon, imgLogo, ImageOptionsProvider.getInstance().getLocalStoreCoverOptions());
		imgLogoTag.setImageResource(DisplayUtils.getTagResource(item.label));

		LinearLayout mFocusLL = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.follow_item_ll);
		mFocusLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read when the tap happens, so it reflects the status from any earlier follow
				// callback, which `updateFocusButton` has written back.
				int status = item.status;
				String authorType;
				int targetType;
				
				// isAuthor 是否为作者或用户, 1作者， 0用户
                if (item.isAuthor == 0) {
                    authorType = "1";
                    targetType = 1;// 用户
                } else {
                    authorType = "2";
                    targetType = 2;// 作者
                }
				
				// Statuses 1 (followed) and 2 (mutual) pass true; 0, 3 and unknown values pass
				// false.
				boolean isFollowing = (status == 1 || status == 2);
				FollowManager.getInstance().followOrLogin(getEvnetListener().getFromActivity(), targetType, item.id + "",
						authorType, isFollowing, 1, new FollowManager.FollowCallback() {
							@Override
							public void onFollowResult(int result) {
								// The result code becomes the new status on the same 0–3 scale, so
								// the button and `item.status` change together.
								updateFocusButton(result);
								try {
									// A failed save is only printed, so the redrawn button stays
									// as it is even if saving fails.
									doReSave();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				 // With tag "1", only non-author rows record event_z511. With any other tag, every
				 // tap records event_z512. Both events carry isOwn.
				 if ("1".equals(actionTag)) {
	                    if (item.isAuthor != 1) {
	                        HashMap<String, String> statParam = new HashMap<String, String>();
	                        statParam.put("isOwn", "" + mIsOwn);
	                        RDM.stat("event_z511", statParam, ReaderApplication.getApplicationImp());
	                    }
	                } else {
	                    HashMap<String, String> statParam = new HashMap<String, String>();
	                    statParam.put("isOwn", "" + mIsOwn);
	                    RDM.stat("event_z512", statParam, ReaderApplication.getApplicationImp());
	                }
                StatProxy.onClick(v);
			}
		});
		// The follow button keeps its own listener, so taps on it do not reach this profile jump.
		imgLogo.setOnClickListener(clickListener);
		getCardRootView().setOnClickListener(clickListener);
	}

	/**
	 * Opens the user page, with the author flag true only when isAuthor is 1. It does nothing
	 * until `parseData` has set `item`.
	 */
	private DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			if (item != null) {
				boolean isAuthor = item.isAuthor == 1 ? true : false;
				JumpUtil.jumpToUserPage(getEvnetListener().getFromActivity(),isAuthor,item.id + "",
						item.name, item.icon);
			}
		}
	};

	/**
	 * 更新关注按钮状态
	 * 0未关注、1关注、2互相、3自己
	 */
	private void updateFocusButton(int status) {
		// Stores the status on item before drawing, so reSaveDataBuild saves what is shown. Status
		// 2 shows the "followed" text with the mutual icon. Status 3 hides the button. Unknown
		// values leave the views unchanged.
		TextView txtFocus = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.follow_item_tv);
		ImageView imgFocus = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.img_focus);
		LinearLayout focusLL = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.follow_item_ll);
		// `item` is non-null here, because both callers run only after `attachView`'s null guard.
		item.status = status;

		switch (item.status) {
			// Each visible case sets the icon and container visibility again, because the same
			// views are redrawn when the status changes. For example, going from 2 to 0 must hide
			// the mutual icon, and leaving 3 must show the container again.
			case 0:
				focusLL.setBackgroundResource(R.drawable.selector_round_blue_button);
				txtFocus.setText(R.string.follow);
				imgFocus.setVisibility(View.GONE);
				focusLL.setVisibility(View.VISIBLE);
				break;
			case 1:
				focusLL.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
				txtFocus.setText(R.string.followed);
				imgFocus.setVisibility(View.GONE);
				focusLL.setVisibility(View.VISIBLE);
				break;
			case 2:
				focusLL.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
				txtFocus.setText(R.string.followed);
				imgFocus.setVisibility(View.VISIBLE);
				imgFocus.setImageResource(R.drawable.mutual_followed);
				focusLL.setVisibility(View.VISIBLE);
				break;
			case 3:
				focusLL.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean reSaveDataBuild(JSONObject cardData) throws JSONException {
		// 保存关注状态
		cardData.putOpt("status", item.status);
		return true;
	}
}

/*
 * Builds a fan ranking card. parseData reads the title, a rank type, the viewer's own rank, a more
 * flag and a list of ranked users, and turns each user into a profile bean styled by its list
 * position. attachView binds the title, then either the profile row or an empty view, and then the
 * more button. rankType drives three things together: the intro label, the cap used to format
 * fansRank, and the rank tab passed to the full ranking list. Both the title intro and the more
 * button open that list through goFansRank.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.item.FansUserRankItem;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.FansProfileArrowView;
import com.qq.reader.module.sns.fansclub.views.FansProfileView;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansRankCard extends BaseCard {
	private String title;
	private int rankType;
	private int fansRank;
	private int more;
	private int mCtype;
	/**
	 * Cleared and refilled on each parse that finds a non-empty list, and left as it was when the
	 * list is missing or empty.
	 */
	private List<FansProfileView.ProfileData> mBeanList = new ArrayList<FansProfileView.ProfileData>();

	/**
	 * The tag, mask and color tables each hold four entries indexed by list position; positions 4
	 * and beyond get 0 from the lookup methods.
	 */
	private int[] rankTagRes = new int[] { R.drawable.fansclub_tag_no1, R.drawable.fansclub_tag_no2, R.drawable.fansclub_tag_no3, R.drawable.fansclub_tag_no4 };
	private int[] rankMaskRes = new int[] { R.drawable.fansclub_mask_1, R.drawable.fansclub_mask_2, R.drawable.fansclub_mask_3, R.drawable.fansclub_mask_4 };
	private int[] rankColorRes = new int[] { R.color.fans_task_rank_1, R.color.fans_task_rank_2, R.color.fans_task_rank_3, R.color.fans_task_rank_4 };

	public FansRankCard(BaseNativePage bnpage, String savedCardClassName, int mCtype) {
		super(bnpage, savedCardClassName);
		this.mCtype = mCtype;
	}

	@Override
	public int getResLayoutId() {
		return R.layout.fansclub_fans_rank_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		title = jsonObject.optString("title");
		rankType = jsonObject.optInt("ranktype");
		fansRank = jsonObject.optInt("fansRank");
		more = jsonObject.optInt("more");
		JSONArray array = jsonObject.optJSONArray("list");
		if (array != null && array.length() > 0) {
			mBeanList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemJson = array.optJSONObject(i);
				if (itemJson != null) {
					FansUserRankItem userNode = new FansUserRankItem();
					userNode.parseData(itemJson);
					parseAndAddList(userNode, i);
				}
			}
		}
		return true;
	}

	private void parseAndAddList(final FansUserRankItem node, int i) {
		FansProfileView.ProfileData bean = new FansProfileView.ProfileData();
		bean.user = node;
		// The user's count is concatenated with a fixed suffix to form the displayed value text.
		bean.value = node.getFansCount() + "活跃点";
		bean.tagRes = getFansRankTagRes(i);
		bean.maskRes = getFansMaskRes(i);
		bean.borderColor = getFansRankColorRes(i);
		// A 1 dp border converted to pixels for the current display.
		bean.borderWidth = DisplayUtils.dpToPx(1.0F);
		mBeanList.add(bean);
	}

	/**
	 * Resolves the color resource to an actual color value, unlike the tag and mask lookups, which
	 * return resource ids; an index of 4 or more yields 0 instead of reading past the table.
	 */
	private int getFansRankColorRes(int i) {
		if (i >= rankColorRes.length) {
			return 0;
		}
		return ReaderApplication.getApplicationImp().getResources().getColor(rankColorRes[i]);
	}

	private int getFansRankTagRes(int i) {
		if (i >= rankTagRes.length) {
			return 0;
		}
		return rankTagRes[i];
	}

	private int getFansMaskRes(int i) {
		if (i >= rankMaskRes.length) {
			return 0;
		}
		return rankMaskRes[i];
	}

	@Override
	public void attachView() {
		View cardView = getCardRootView();
		FansCardTitleView titleView = ViewHolderUtils.findCachedView(cardView, R.id.fans_title);
		FansProfileArrowView fansProfileView = ViewHolderUtils.findCachedView(cardView, R.id.profile_arrow);
		ImageView moreImg = ViewHolderUtils.findCachedView(cardView, R.id.more_view);
		View emptyView = ViewHolderUtils.findCachedView(cardView, R.id.fans_rank_empty);
		fillTitleData(titleView);

		// A false return means the row could not be bound, and the empty view takes its place.
		boolean show = fansProfileView.bindProfiles(FansRankCard.this, mBeanList, mStatListener);
		if (show) {
			fansProfileView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			fansProfileView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		// Only more == 1 shows the button; any other value makes it INVISIBLE rather than GONE, so
		// it still keeps its space in the layout.
		if (more == 1) {
			moreImg.setVisibility(View.VISIBLE);
			moreImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goFansRank();
					HashMap<String, String> params = new HashMap<String, String>();
					// The origin parameter is "1" when mCtype is 9 and "0" for any other value.
					params.put("origin", (mCtype == 9) ? "1" : "0");
					RDM.stat("event_Z270",params,ReaderApplication.getApplicationImp());

					StatProxy.onClick(v);
				}
			});
		} else {
			moreImg.setVisibility(View.INVISIBLE);
		}

		RDM.stat("event_Z268",null,ReaderApplication.getApplicationImp());

	}

	private void goFansRank() {
		String rank = "0";
		// Rank types 0, 1 and 2 pass through as the tab; any other value falls back to "0".
		if (rankType == 0 || rankType == 1 || rankType == 2) {
			rank = String.valueOf(rankType);
		} else {
			rank = "0";
		}
		// Without an event listener there is no activity to start from, so the jump is skipped.
		if (getEvnetListener() != null) {
			JumpUtil.goToFansRankList(getEvnetListener().getFromActivity(), rank, mFromBid, mCtype, null);
		}
	}

	/**
	 * Formats the viewer's rank against a cap that depends on the type: 100 for type 0, 200 for
	 * type 1 and 500 for type 2. For example, type 1 with rank 150 gives "150", while rank 250 or
	 * 0 gives "200+". Unknown types show the raw number, including 0 or negatives.
	 */
	private String getFansRank(int type, int rank) {
		String result = "0";
		switch (type) {
			case 0: {
				result = rank > 0 && rank <= 100 ? String.valueOf(rank) : "100+";
				break;
			}
			case 1: {
				result = rank > 0 && rank <= 200 ? String.valueOf(rank) : "200+";
				break;
			}
			case 2: {
				result = rank > 0 && rank <= 500 ? String.valueOf(rank) : "500+";
				break;
			}
			default: {
				result = String.valueOf(rank);
				break;
			}
		}
		return result;
	}

	/**
	 * Types 0, 1 and 2 map to their own labels; any other type reuses the type 0 label, matching
	 * the "0" fallback in goFansRank.
	 */
	private String getFansIntro(Context context, int type) {
		String result = "";
		switch (type) {
			case 0: {
				result = context.getString(R.string.fans_rank_week);
				break;
			}
			case 1: {
				result = context.getString(R.string.fans_rank_month);
				break;
			}
			case 2: {
				result = context.getString(R.string.fans_rank_mytotal);
				break;
			}
			default: {
				result = context.getString(R.string.fans_rank_week);
				break;
			}
		}
		return result;
	}

	private void fillTitleData(FansCardTitleView v) {
		Context context = ReaderApplication.getApplicationImp();
		FansCardTitleView.CardTitleData titleData = new FansCardTitleView.CardTitleData();
		titleData.text = title;
		titleData.introText = getFansIntro(context, rankType);
		titleData.introValueText = getFansRank(rankType, fansRank);
		titleData.introListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goFansRank();
				StatProxy.onClick(view);
			}
		};

		v.bindData(titleData);
	}

	private FansProfileView.ProfileClickListener mStatListener = new FansProfileView.ProfileClickListener() {
		@Override
		public void onActionClick() {
			RDM.stat("event_Z269",null,ReaderApplication.getApplicationImp());
		}
	};

}

/*
 * Parses a fan-honor card's JSON into a title, a total rank, a help link and a progress bean, then
 * binds them to a title view and an activity progress bar. The progress bean holds the current
 * score plus a lower and an upper level bound. parseData must succeed before attachView, because
 * attachView passes mFansActiveBean straight to the progress bar and the parsed title to
 * fillTitleData. The title view gets two click listeners. The help listener opens helpqurl, and
 * the intro listener opens the honor medal hall with a from code chosen by mCtype.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.views.FansActiveProgressBar;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.statistics.StatProxy;

import org.json.JSONObject;

public class FansHonorInfoCard extends BaseCard {
	private String title;
	private String helpqurl;
	/**
	 * Filled only when the JSON has a progress object; holds the current score plus the min and
	 * max levels that bound it.
	 */
	private FansActiveProgressBar.ProgressInfo mFansActiveBean;
	private int rank;
	/**
	 * Set by the constructor; only the value 9 changes behavior here, switching the medal hall
	 * from code from 0 to 4.
	 */
	private int mCtype = 0;

	public FansHonorInfoCard(BaseNativePage bnpage, String savedCardClassName, int mCtype) {
		super(bnpage, savedCardClassName);
		this.mCtype = mCtype;
	}

	@Override
	public int getResLayoutId() {
		return R.layout.fansclub_fans_honor_card_layout;
	}

	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		title = jsonObject.optString("title");
		rank = jsonObject.optInt("rank");
		helpqurl = jsonObject.optString("helpqurl");
		JSONObject progressJson = jsonObject.optJSONObject("progress");
		if (progressJson != null) {
			this.mFansActiveBean = new FansActiveProgressBar.ProgressInfo();
			mFansActiveBean.value = progressJson.optInt("score");

			JSONObject minJson = progressJson.optJSONObject("min");
			if (minJson != null) {
				mFansActiveBean.leftLevel = new FansActiveProgressBar.LevelInfo();
				mFansActiveBean.leftLevel.points = minJson.optInt("score");
				mFansActiveBean.leftLevel.level = minJson.optInt("activeLevel");
			}
			JSONObject maxJson = progressJson.optJSONObject("max");
			if (maxJson != null) {
				mFansActiveBean.rightLevel = new FansActiveProgressBar.LevelInfo();
				mFansActiveBean.rightLevel.points = maxJson.optInt("score");
				mFansActiveBean.rightLevel.level = maxJson.optInt("activeLevel");

			}
			// The card is accepted only when both bounds were parsed; a missing min, a missing max
			// or a missing progress object makes parseData return false.
			if (mFansActiveBean.leftLevel == null || mFansActiveBean.rightLevel == null) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void attachView() {
		View cardView = getCardRootView();
		FansCardTitleView titleView = ViewHolderUtils.findCachedView(cardView, R.id.fans_title);
		FansActiveProgressBar fansActiveProgressBar = ViewHolderUtils.findCachedView(cardView, R.id.fans_pb);
		View dividerView = ViewHolderUtils.findCachedView(cardView, R.id.localstore_adv_divider);
		// The divider is hidden only for the card at position 0 and shown for every later
		// position.
		dividerView.setVisibility(getPosition() == 0 ? View.GONE : View.VISIBLE);
		fillTitleData(titleView);
		fansActiveProgressBar.bindData(mFansActiveBean);
	}

	private void fillTitleData(FansCardTitleView v) {
		Context context = ReaderApplication.getApplicationImp();
		FansCardTitleView.CardTitleData titleData = new FansCardTitleView.CardTitleData();
		titleData.text = title;
		titleData.showTitleHelp = true;
		titleData.titleHelpListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the help link can throw; it is caught so the click is still passed to
				// StatProxy below.
				try {
					URLCenter.excuteURL(getEvnetListener().getFromActivity(), helpqurl);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				StatProxy.onClick(view);
			}
		};
		titleData.introListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int from = 0;
				if (mCtype == 9)
					from = 4;
				JumpUtil.goHonorMedalHall(getEvnetListener().getFromActivity(), String.valueOf(from), null);

				RDM.stat("event_Z265",null,ReaderApplication.getApplicationImp());
				StatProxy.onClick(view);
			}
		};
		titleData.introText = context.getString(R.string.fans_rank_total);
		// Ranks from 1 to 10000 are shown as the number, while 0, negatives and anything above
		// 10000 show the fixed text "1万+"; for example rank 10001 and rank 0 both show "1万+".
		titleData.introValueText = (rank <= 10000 && rank > 0) ? String.valueOf(rank) : "1万+";

		v.bindData(titleData);
	}

}

/*
 * Parses a manager card's JSON list of users into profile beans and shows them in up to two
 * profile rows under a title with a help link. parseData builds mBeanList through parseAndAddList
 * and reports success only when at least one user was parsed. attachView then gives the whole list
 * to the first row and the items from index 4 onward to the second row. The bind result of each
 * row decides its visibility. The shared mStatListener records a stat event when a profile action
 * is clicked.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.content.Context;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.FansProfileArrowView;
import com.qq.reader.module.sns.fansclub.views.FansProfileView;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansManagerCard extends BaseCard {
	private String title;
	private String helpqurl;

	public FansManagerCard(BaseNativePage bnpage, String savedCardClassName) {
		super(bnpage, savedCardClassName);
	}

	/**
	 * Created lazily by parseAndAddList, so it stays null when the list is missing or holds no
	 * JSON objects.
	 */
	private List<FansProfileView.ProfileData> mBeanList;

	@Override public int getResLayoutId() {
		return R.layout.fansclub_fans_manager_card_layout;
	}

	@Override protected boolean parseData(JSONObject jsonObject) throws Exception {
		boolean result = false;
		title = jsonObject.optString("title");
		helpqurl = jsonObject.optString("helpqurl");

		JSONArray array = jsonObject.optJSONArray("list");
		// Entries that are not JSON objects are skipped, so the bean count can be smaller than the
		// array length.
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemJson = array.optJSONObject(i);
				if (itemJson != null) {
					UserNode userNode = new UserNode();
					userNode.parseData(itemJson);
					parseAndAddList(userNode, i);
				}
			}
		}

		if (mBeanList != null && mBeanList.size() > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * The index argument is not used; every bean gets an empty value string and the parsed user
	 * node.
	 */
	private void parseAndAddList(UserNode node, int i) {
		if (this.mBeanList == null) {
			this.mBeanList = new ArrayList<>();
		}

		FansProfileView.ProfileData bean = new FansProfileView.ProfileData();
		bean.user = node;
		bean.value = "";
		mBeanList.add(bean);
	}

	@Override public void attachView() {
		View cardView = getCardRootView();
		FansCardTitleView titleView = ViewHolderUtils.findCachedView(cardView, R.id.fans_title);
		FansProfileArrowView fansProfileView1 = ViewHolderUtils.findCachedView(cardView, R.id.profile_arrow1);
		FansProfileArrowView fansProfileView2 = ViewHolderUtils.findCachedView(cardView, R.id.profile_arrow2);

		fillTitleData(titleView);

		// The first row receives the full list, and a false return from bindProfiles hides that
		// row.
		boolean bindFirst = fansProfileView1.bindProfiles(FansManagerCard.this, mBeanList, mStatListener);
		fansProfileView1.setVisibility(bindFirst ? View.VISIBLE : View.GONE);

		// the second row takes the profiles after the first four
		boolean show2 = false;
		// With five beans the second row gets only the one at index 4; with four or fewer, show2
		// stays false and the row is hidden.
		if (mBeanList.size() > 4) {
			List<FansProfileView.ProfileData> subList = mBeanList.subList(4, mBeanList.size());
			show2 = fansProfileView2.bindProfiles(FansManagerCard.this, subList, mStatListener);
		}
		fansProfileView2.setVisibility(show2 ? View.VISIBLE : View.GONE);

		RDM.stat("event_Z274",null,ReaderApplication.getApplicationImp());
	}

	private void fillTitleData(FansCardTitleView v) {
		Context context = ReaderApplication.getApplicationImp();
		FansCardTitleView.CardTitleData titleData = new FansCardTitleView.CardTitleData();
		titleData.text = title;
		titleData.introText = context.getString(R.string.fans_manager_help);
		titleData.showIntroHelp = true;
		titleData.introHelpListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stat event is recorded only when opening helpqurl does not throw, while the
				// StatProxy call below runs either way.
				try {
					URLCenter.excuteURL(getEvnetListener().getFromActivity(), helpqurl);
					RDM.stat("event_Z276",null,ReaderApplication.getApplicationImp());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				StatProxy.onClick(view);
			}
		};

		v.bindData(titleData);
	}

	private FansProfileView.ProfileClickListener mStatListener = new FansProfileView.ProfileClickListener() {
		@Override
		public void onActionClick() {
			RDM.stat("event_Z275",null,ReaderApplication.getApplicationImp());
		}
	};
}

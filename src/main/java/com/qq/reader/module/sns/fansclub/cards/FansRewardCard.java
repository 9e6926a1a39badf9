/*
 * Builds a fan-club card that lists users with the coins each one gave as a reward. parseData
 * reads the title, the total count, the "more" flag and the "list" array, and turns each list
 * entry into a ProfileData through parseAndAddList. attachView hands those entries to the
 * arrow-style profile view and builds the title. When "more" is 1, it also wires a button that
 * opens the reward page for the current book through NativeUrlBuilder. parseData must run before
 * attachView, because attachView only reads the fields that parseData fills.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.fansclub.item.FansUserRewardItem;
import com.qq.reader.module.sns.fansclub.views.FansCardTitleView;
import com.qq.reader.module.sns.fansclub.views.FansProfileArrowView;
import com.qq.reader.module.sns.fansclub.views.FansProfileView;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝打赏卡片
 */
public class FansRewardCard extends BaseCard {
    /**
     * Created lazily by parseAndAddList on the first valid entry, so it stays null when the JSON
     * list is missing or empty.
     */
    private List<FansProfileView.ProfileData> mBeanList;// 卡片列表
    /**
     * Only the exact value 1 turns on the "more" entry in attachView; any other value hides it.
     */
    private int more;
    private String title;
    /**
     * Used only to append the count to the title; it is not shown anywhere else.
     */
    private int rewardCount;

    /**
     * 构造函数
     * 
     * @param bindPage 主页面
     * @param type 类型
     */
    public FansRewardCard(BaseNativePage bindPage, String type) {
        super(bindPage, type);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fansclub_fans_reward_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        title = jsonObject.optString("title");
        rewardCount = jsonObject.optInt("count");
        if (!TextUtils.isEmpty(title)) {
            // For example, a title of "打赏" with a count of 12 becomes "打赏(12)". An empty title
            // gets no count and stays empty.
            title += "(" + rewardCount + ")";
        }
        more = jsonObject.optInt("more");
        JSONArray infos = jsonObject.optJSONArray("list");
        // A missing or empty "list" adds nothing, so parseData then returns false.
        if (infos != null && infos.length() > 0) {
            for (int i = 0; i < infos.length(); i++) {
                JSONObject json = infos.optJSONObject(i);
                // Null elements in the array are skipped, but the index passed on is still the raw
                // array index.
                if (json != null) {
                    FansUserRewardItem item = new FansUserRewardItem();
                    item.parseData(json);
                    parseAndAddList(item, i);
                }
            }
        }
        // Returns false when no entry was added, which tells the caller that the card has no
        // content.
        return mBeanList != null && mBeanList.size() > 0;
    }

    /**
     * 将解析数据加入列表
     * 
     * @param item 书友实体
     * @param position 排名
     */
    private void parseAndAddList(FansUserRewardItem item, int position) {
        if (mBeanList == null) {
            mBeanList = new ArrayList<FansProfileView.ProfileData>();
        }
        FansProfileView.ProfileData data = new FansProfileView.ProfileData();
        data.user = item;
        // Shows the reward amount followed by the coin unit, e.g. 50 becomes "50书币".
        data.value = item.getRewardCount() + "书币";
        // Picks a tag in priority order: any non-zero author type gets the author tag, otherwise a
        // positive active level gets its level tag, otherwise 0 means no tag.
        if (item.authorType != 0) {
            data.tagRes = R.drawable.bookclub_comment_user_tag_author;
        } else if (item.getActiveLevel() > 0) {
            data.tagRes = DisplayUtils.getLevelTagRes(item.getActiveLevel());
        } else {
            data.tagRes = 0;
        }
        mBeanList.add(data);
    }

    /**
     * 点击列表项的统计
     */
    private FansProfileView.ProfileClickListener mStatListener = new FansProfileView.ProfileClickListener() {

        @Override
        public void onActionClick() {
            // Runs when a profile's action is clicked, because this listener is passed to
            // bindProfiles below.
            RDM.stat("event_Z272", null, ReaderApplication.getApplicationImp());
        }
    };

    @Override
    public void attachView() {
        View rootView = getCardRootView();
        FansCardTitleView titleView = (FansCardTitleView) ViewHolderUtils.findCachedView(rootView,
                R.id.fans_title);
        FansProfileArrowView profileArrowView = (FansProfileArrowView) ViewHolderUtils
                .findCachedView(rootView, R.id.profile_arrow);
        ImageView more_view = (ImageView) ViewHolderUtils.findCachedView(rootView, R.id.more_view);
        // The card itself and the stat listener are passed along with the entries, so clicks
        // inside the profile list can use this card and log their event.
        profileArrowView.bindProfiles(this, mBeanList, mStatListener);
        if (more == 1) {// 更多
            FansCardTitleView.CardTitleData titleData = new FansCardTitleView.CardTitleData();
            titleData.text = title;

            titleData.introText = "更多";
            titleData.introListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    NativeUrlBuilder urlBuilder = new NativeUrlBuilder(bundle);
                    // All keys are put into the same bundle that the builder was created with,
                    // before doAction runs. The page opened is for mFromBid, with a fixed page
                    // name, the reward title string and CTYPE 0.
                    bundle.putLong("URL_BUILD_PERE_BOOK_ID", mFromBid);
                    bundle.putString("KEY_JUMP_PAGENAME", "bookclubreward");
                    bundle.putString("LOCAL_STORE_IN_TITLE", ReaderApplication
                            .getApplicationImp().getResources().getString(R.string.bookclubreward));
                    bundle.putInt("CTYPE", 0);
                    urlBuilder.doAction(getEvnetListener());
                    RDM.stat("event_Z273", null, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            };
            // The image button shares the title's intro listener, so tapping either opens the same
            // page and logs the same event.
            more_view.setOnClickListener(titleData.introListener);
            more_view.setVisibility(View.VISIBLE);
            titleView.bindData(titleData);
        } else {
            FansCardTitleView.CardTitleData titleData = new FansCardTitleView.CardTitleData();
            titleData.text = title;
            titleView.bindData(titleData);
            // INVISIBLE rather than GONE keeps the button's space, so the title layout does not
            // shift between the two branches.
            more_view.setVisibility(View.INVISIBLE);
        }
        // This exposure event is logged on every attachView call, whether or not "more" is shown.
        RDM.stat("event_Z271", null, ReaderApplication.getApplicationImp());
    }
}

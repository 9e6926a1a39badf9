/*
 * Shows a titled topic card whose body presents the first topic from a JSON "list" array, with a
 * header whose right icon opens the card's more link. build records an optional jump target in a
 * NativeUrlBuilder. parseData refills the item list from "list" and sets the column id from
 * "position". attachView then binds the header and the first TopicItem to cached child views.
 * parseData returns false when the array holds fewer than displayCount() entries.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.item.TopicItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.view.TopicPicsView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicViewPage3DCard extends SecondPageBaseCard {
    public static final int EXTERNAL_ADD_ITEMS = 4;
    protected static final String JSON_KEY_ADVLIST = "list";
    protected static final String JSON_KEY_PROMOTION_NAME = "pushName";
    private static final int MIN_NUMS = 3;
    /**
     * Created only when build finds a non-empty jumpPageName; otherwise it stays null.
     */
    NativeUrlBuilder mAction;
    private String mDtype;

    public TopicViewPage3DCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    public void build(JSONObject jSONObject) {
        super.build(jSONObject);
        String jumpPageName = jSONObject.optString("jumpPageName");
        String controllerTitle = jSONObject.optString("controllerTitle");
        // optString returns an empty string for a missing key, so a missing jumpPageName leaves
        // mAction unset; the controller title is stored next to the page name in the builder's
        // bundle.
        if (jumpPageName.length() > 0) {
            mAction = new NativeUrlBuilder(null);
            Bundle bundle = mAction.getBundle();
            bundle.putString("LOCAL_STORE_IN_TITLE", controllerTitle);
            bundle.putString("KEY_JUMP_PAGENAME", jumpPageName);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_topic_pic_top;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        boolean parsed = false;
        super.parseData(jSONObject);
        // Clearing first makes a repeat parse replace the items instead of appending to the old
        // ones, and a rejected list leaves the card with no items.
        getItemList().clear();
        // The same "position" value feeds analysisStatData, so the column id and the ClassStatInfo
        // always match.
        setColumnId(jSONObject.optString("position"));
        JSONArray optJSONArray = jSONObject.optJSONArray("list");
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            // the card is only shown with at least displayCount() topics
            if (length > 0 && length >= displayCount()) {
                // Example: a list of 2 returns false with an empty item list; a list of 5 adds all
                // 5 items, though attachView shows only the first.
                for (int i = 0; i < length; i++) {
                    // getJSONObject throws if an entry is not an object, and the exception leaves
                    // parseData with only the items added so far.
                    JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                    TopicItem topicItem = new TopicItem();
                    topicItem.parseData(jSONObject2);
                    addItem(topicItem);
                }
                parsed = true;
            }
        }
        return parsed;
    }

    @Override
    public void attachView() {
        View cardRootView = getCardRootView();
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView
                (), R.id.layout_card_title);
        unifyCardTitle.setVisibility(View.VISIBLE);
        unifyCardTitle.setStyle(0);
        // mTitle comes from the base card; the right icon listener below opens mMoreQUrl only when
        // it is non-empty.
        unifyCardTitle.setTitle(mTitle);
        unifyCardTitle.setRightPartVisibility(0);
        unifyCardTitle.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!TextUtils.isEmpty(TopicViewPage3DCard.this.mMoreQUrl)) {
                        // A null event listener makes getFromActivity throw inside the try, so the
                        // click then only reaches the stat call below.
                        URLCenter.excuteURL(TopicViewPage3DCard.this.getEvnetListener()
                                .getFromActivity(), TopicViewPage3DCard.this.mMoreQUrl,
                                null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(view);
            }
        });
        // Only index 0 is bound; the other parsed items stay in the list but this method does not
        // display them.
        if (getItemList() != null && getItemList().size() > 0) {
            TopicItem topicItem = (TopicItem) getItemList().get(0);
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(topicItem.imageUrl);
            LinearLayout linearLayout = (LinearLayout) ViewHolderUtils.findCachedView(cardRootView,
                    R.id.ll_topic_layout);
            ((TopicPicsView) ViewHolderUtils.findCachedView(cardRootView, R.id.topic_pics_view)
                    ).setTopicPicUrls(arrayList);
            ((TextView) ViewHolderUtils.findCachedView(cardRootView, R.id.tv_topic_title)).setText
                    (topicItem.title);
            TextView textView = (TextView) ViewHolderUtils.findCachedView(cardRootView,
                    R.id.tv_topic_intro);
            // An empty intro hides its view so the title stands alone.
            if (TextUtils.isEmpty(topicItem.intro)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(topicItem.intro);
            }
            // The ref from createTopicRef tags the topic layout for item statistics, separately
            // from the header.
            StatTags.setItemTag(linearLayout, topicItem.createTopicRef());
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The listener captures the index-0 topic, so it always opens that topic's
                        // qurl; exceptions are dropped silently here, while the header listener
                        // prints them.
                        if (!TextUtils.isEmpty(topicItem.qurl)) {
                            URLCenter.excuteURL(TopicViewPage3DCard.this.getEvnetListener()
                                    .getFromActivity(), topicItem.qurl, null);
                        }
                    } catch (Exception unused) {
                    }
                    StatProxy.onClick(view);
                }
            });
        }
    }

    @Override
    protected void analysisStatData(JSONObject jSONObject) {
        // A null object leaves mCardStatInfo untouched.
        if (jSONObject != null) {
            mCardStatInfo = new ClassStatInfo(jSONObject.optString("position"));
        }
    }

    private void handdleClick(int i) {
        // The incoming index is shifted by 2 before lookup: i = 2 selects item 0 and i = 4 selects
        // item 2, while i below 2 or past the list end does nothing.
        int i2 = i - 2;
        List<CardItem> itemList = getItemList();
        if (itemList != null && i2 >= 0 && i2 < itemList.size()) {
            TopicItem topicItem = (TopicItem) itemList.get(i2);
            // Items without a qurl are skipped entirely, including the statistics call; failures
            // while launching are logged under "Error".
            if (topicItem != null && !TextUtils.isEmpty(topicItem.qurl)) {
                try {
                    clickStatics(topicItem, i2);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), topicItem.qurl, null);
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                }
            }
        }
    }

    @Override
    protected int displayCount() {
        // The minimum list size parseData accepts.
        return 3;
    }

    private void exposureStatics(TopicItem topicItem, int i) {
        statItemExposure(topicItem.dtype, String.valueOf(topicItem.topicId), i);
    }

    private void clickStatics(TopicItem topicItem, int i) {
        statItemExposure(topicItem.dtype, String.valueOf(topicItem.topicId), i);
    }
}

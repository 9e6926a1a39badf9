/*
 * Shows a topic card with a title, a list of topic entries and an optional more icon, and each of
 * these opens a qurl when tapped. parseData reads everything from a nested content object and
 * turns each bookList entry into a TopicItem. It stores the view form of each item in mTopicItems
 * and accepts the card only when there are at least three topics. attachView passes that list to
 * the topic container view and wires clicks so each records a statistic and then executes the URL.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstTopicflowCard extends FeedBaseCard {

    private static final String TAG = "FeedFirstTopicflowCard";
    /**
     * Holds the view-ready topics built by parseData; the list is created empty in the constructor
     * and each parse appends to it.
     */
    private ArrayList<MonthAreaTopicView.TopicInfo> mTopicItems;

    public FeedFirstTopicflowCard(BaseNativePage bnpage, String cardRootId) {
        super(bnpage, cardRootId);
        mTopicItems = new ArrayList<>();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.feed_topicflow_layout;
    }

    @Override
    public void attachView() {
        statColumnExposure();
        CardTitle cardTitle = (CardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setCardTitle(0, mTitle, "", null);

        MonthAreaTopicView view = (MonthAreaTopicView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_topic_container);
        view.setVisibility(View.VISIBLE);
        // The container receives the parsed topics before its click listener is attached.
        view.setTopicInfo(mTopicItems);
        view.setOnItemClickListener(new MonthAreaTopicView.TopicClickListener() {
            @Override
            public void onItemClick(int index, MonthAreaTopicView.TopicInfo topicInfo) {
                // The click stat is recorded first, so it is logged even if running the qurl
                // throws; any failure is only printed.
                try {
                    statItemClick("aid", topicInfo.getCardId(), index);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), topicInfo.getQurl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        View moreIcon = (View) ViewHolderUtils.findCachedView(getCardRootView(), R.id.localstore_moreaction);
        // An empty card qurl hides the more icon, so it has no click target without a destination.
        if (TextUtils.isEmpty(mQURL)) {
            moreIcon.setVisibility(View.GONE);
        } else {
            moreIcon.setVisibility(View.VISIBLE);
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The more icon is logged under "jump" with index -1, which keeps it apart
                        // from topic clicks that carry their own index.
                        statItemClick("jump", null, -1);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        JSONObject content = jsonObject.optJSONObject("content");
        // Without a content object the card is rejected and its fields keep their previous values.
        if (content != null) {
            mTitle = content.optString("title");
            mQURL = content.optString("qurl");
            mCardStatInfo = new ClassStatInfo(content.optString("cid"));
            JSONArray bookList = content.optJSONArray("bookList");
            MonthAreaTopicCard.TopicItem topicItem;
            for (int i = 0; i < bookList.length(); i++) {
                topicItem = new MonthAreaTopicCard.TopicItem();
                JSONObject item = bookList.optJSONObject(i);
                topicItem.setTitle(item.optString("title"));
                topicItem.setDesc(item.optString("pushName"));
                // The first topic uses imageUrl, while later topics prefer extImageUrl and fall
                // back to imageUrl when it is empty.
                if (i == 0) {
                    topicItem.setImageUrl(item.optString("imageUrl"));
                } else {
                    String imageUrl = item.optString("extImageUrl");
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = item.optString("imageUrl");
                    }
                    topicItem.setImageUrl(imageUrl);
                }
                topicItem.setTopicId(item.optString("topicId"));
                topicItem.setQurl(item.optString("qurl"));
                // Each TopicItem is converted with toViewItem into the MonthAreaTopicView form
                // before being stored.
                mTopicItems.add(topicItem.toViewItem());
            }

            // For example, two topics return false and the card is rejected, while three or more
            // return true.
            return mTopicItems.size() >= 3;
        }
        return false;
    }
}

/*
 * Renders one topic as a card with a title, an intro line, a single image and a divider, all
 * parsed from one JSON object. parseData builds the inner TopicItem, and attachView then reads it
 * to fill the cached child views, so parseData must have succeeded before attachView runs. A click
 * on the root view opens the topic's qurl through the page's event listener and, while needStat is
 * true, records a click. Each attachView records an exposure under the same flag. statPos, set
 * from outside, is the position passed to both statistics calls.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.view.TopicPicsView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicSingleLongImageCard extends SecondPageBaseCard {
    private static final String JSON_KEY_TOPID = "topicId";
    private static final String JSON_KEY_URL = "imageUrl";
    private String columnId;
    TopicItem topicItem;
    /**
     * Subclasses can clear this to suppress both the exposure logged in attachView and the click
     * logged in the root view's listener.
     */
    protected boolean needStat = true;
    /**
     * Item position reported to statItemExposure and statItemClick; it stays 0 unless setStatPos
     * is called before attachView.
     */
    private int statPos = 0;

    public TopicSingleLongImageCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    public void setStatPos(int position) {
        statPos = position;
    }

    @Override
    public void setColumnId(String str) {
        columnId = str;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_topic_pic_bottom;
    }

    /**
     * Returns false only for a null object; any non-null object yields a TopicItem, with missing
     * keys read as empty strings by optString.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        if (jSONObject == null) {
            return false;
        }
        topicItem = new TopicItem();
        topicItem.parseData(jSONObject);
        return true;
    }

    @Override
    protected void analysisStatData(JSONObject jSONObject) {
        // mCardStatInfo is replaced only when setColumnId has supplied a non-empty id; otherwise
        // whatever the base card holds is kept.
        if (!TextUtils.isEmpty(columnId)) {
            mCardStatInfo = new ClassStatInfo(columnId);
        }
    }

    @Override
    public void attachView() {
        TextView titleView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.tv_topic_title);
        TextView introView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.tv_topic_intro);
        // trim() needs non-null fields; after parseData the optString defaults make title and
        // pushName at least empty strings, and an empty or whitespace-only value hides the view.
        String title = topicItem.title.trim();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        String pushName = topicItem.pushName.trim();
        if (!TextUtils.isEmpty(pushName)) {
            introView.setText(pushName);
            introView.setVisibility(View.VISIBLE);
        } else {
            introView.setVisibility(View.GONE);
        }
        View divider = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.topic_divider);
        // With shouldShowDivider false in this class, the divider is always hidden here. A
        // subclass that returns true still hides it for the card at position 0, so only later
        // cards get a line.
        if (!shouldShowDivider() || getPosition() == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        TopicPicsView topicPicsView = (TopicPicsView) ViewHolderUtils.findCachedView(
                getCardRootView(), R.id.topic_pics_view);
        // TopicPicsView takes a list, so the single imageUrl is wrapped in a one-element list.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(topicItem.imageUrl);
        topicPicsView.setTopicPicUrls(arrayList);
        View rootView = ViewHolderUtils.findCachedView(getCardRootView(),
                R.id.topic_root_view);
        StatTags.setItemTag(rootView, topicItem.getStatInfo());
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an event listener the click neither navigates nor records a click
                // statistic, though StatProxy.onClick still runs below.
                if (TopicSingleLongImageCard.this.getEvnetListener() != null) {
                    TopicSingleLongImageCard.this.topicItem.openTopicUrl(TopicSingleLongImageCard
                            .this.getEvnetListener());
                    if (TopicSingleLongImageCard.this.needStat) {
                        TopicSingleLongImageCard.this.StatTopicClick(TopicSingleLongImageCard
                                .this.topicItem, TopicSingleLongImageCard.this.statPos);
                    }
                }
                StatProxy.onClick(view);
            }
        });
        // This runs on every attachView, so rebinding the same card records another exposure.
        if (needStat) {
            StatTopicExposure(topicItem, statPos);
        }
    }

    protected void StatTopicExposure(TopicItem topicItem, int i) {
        statItemExposure(topicItem.dtype, topicItem.topicId, i);
    }

    protected void StatTopicClick(TopicItem topicItem, int i) {
        statItemClick(topicItem.dtype, topicItem.topicId, i);
    }

    /**
     * Hook for subclasses; see the divider rule in attachView.
     */
    protected boolean shouldShowDivider() {
        return false;
    }

    /**
     * Holds the fields read from the card JSON; parseData creates a new instance on each call.
     */
    private class TopicItem extends CardItem {
        public String dtype = "";
        private String imageUrl;
        public String pushName;
        public String qurl;
        public String title;
        public String topicId;

        @Override
        public void parseData(JSONObject jSONObject) {
            imageUrl = jSONObject.optString("imageUrl");
            topicId = jSONObject.optString("topicId");
            qurl = jSONObject.optString("qurl");
            title = jSONObject.optString("title");
            pushName = jSONObject.optString("pushName");
            dtype = jSONObject.optString("dtype");
        }

        public void openTopicUrl(EventListener eventListener) {
            try {
                // Only strings that are non-empty and accepted by URLCenter.isMatchQURL are
                // executed. Any exception from matching or launching is printed and swallowed, so
                // a bad link leaves the user on the page.
                if (!TextUtils.isEmpty(qurl) && URLCenter.isMatchQURL(qurl)) {
                    URLCenter.excuteURL(eventListener.getFromActivity(), qurl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a fresh StatCard on each call from topicId and the string "topicid"; StatTags
         * attaches it to the root view for item statistics.
         */
        public StatCard getStatInfo() {
            return new StatCard(topicId, "topicid");
        }
    }
}

/*
 * Renders a feed card with a title row and a horizontal strip of up to five topic tiles, and opens
 * a tile's link when it is tapped. parseData fills title, intro and mTopics from the server JSON.
 * attachView binds those into fixed slot views and stores each topic and its index as view tags.
 * onClick reads the tags back to launch the link and report a click event built by getStatString.
 * attachView only shows what the last successful parseData stored, and the ScrollPosition held per
 * card lets the strip's offset be reapplied on each attach.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.model.ScrollPosition;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.ItemHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedMultiTopicCard extends FeedBaseCard implements View.OnClickListener{
    /**
     * Scroll offset of the horizontal strip, owned by this card and handed to the scroll view on
     * every attach so the saved position can be restored after the view is rebound.
     */
    ScrollPosition location;
    private String title;
    private String intro;
    /**
     * Keys read from the card object; the topic keys below are read from each element of the data
     * array, and the title, cover, link and info id keys from that element's nested ext_info
     * object.
     */
    private final String JSON_CARD_NAME = "title";
    private final String JSON_CARD_INTRO = "intro";
    private final String JSON_TOPIC_LIST = "data";
    private final String JSON_TOPIC_TITLE= "showTitle";
    private final String JSON_TOPIC_COVER = "img0";
    private final String JSON_TOPIC_QURL = "qurl";
    private final String JSON_TOPIC_ID = "item_id";
    private final String JSON_TOPIC_EXT_INFO = "ext_info";
    private final String JSON_TOPIC_EXT_INFO_ID = "info_id";
    private final String JSON_TOPIC_ALG_INFO = "alg_info";

    /**
     * Slot views bound on the latest attachView; cleared and refilled each time so it never holds
     * views from an earlier bind.
     */
    private ArrayList<View> views = new ArrayList();
    /**
     * Fixed slot ids in the layout; their count of five caps how many topics are shown, however
     * many parseData stored.
     */
    private int[] topicItemIds = {R.id.topic_item0
            ,R.id.topic_item1
            ,R.id.topic_item2
            ,R.id.topic_item3
            ,R.id.topic_item4};
    private List<TopicItem> mTopics = new ArrayList<>();

    public FeedMultiTopicCard(BaseNativePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);
        // Clears the inherited isClickEnable flag; taps are handled by the per-topic slots, which
        // register this card as their listener.
        isClickEnable = false;
        location = new ScrollPosition();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.concept_multi_topic_layout;
    }

    @Override
    public void attachView() {
        FeedTitleView mFeedTitle = (FeedTitleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title);
        mFeedTitle.setTitle(title, intro);
        ViewGroup ll_container = (ViewGroup) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_container);
        ItemHorizontalScrollView itemHorScrollView = (ItemHorizontalScrollView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.hor_multi_srollview);
        // The card's own ScrollPosition is attached before restoring, so the strip restores the
        // offset saved in this card's location.
        itemHorScrollView.setScrollPosition(location);
        itemHorScrollView.restoreScrollPosition();
        if (views.size() > 0) {
            views.clear();
        }

        // Takes the smaller of topic count and slot count: with 7 topics only slots 0 to 4 are
        // filled; with 2 topics only slots 0 and 1 are touched, and the other slots are not
        // changed by this loop.
        int size = mTopics.size() > topicItemIds.length ? topicItemIds.length : mTopics.size();
        for (int i = 0; i < size; i++) {
            ViewGroup viewGroup = (ViewGroup) ViewHolderUtils.findCachedView(ll_container, topicItemIds[i]);
            views.add(viewGroup);
            ImageView iv_topic = (ImageView) ViewHolderUtils.findCachedView(viewGroup ,R.id.topic_img);
            TextView tv_topic = (TextView) ViewHolderUtils.findCachedView(viewGroup, R.id.topic_name);

            TopicItem topicItem = mTopics.get(i);
            if (topicItem != null) {
                viewGroup.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getEvnetListener().getFromActivity())
                        .displayImage(topicItem.cover, iv_topic, ImageOptionsProvider.getInstance().getImageLoadingOptions());
                tv_topic.setText(topicItem.title);

                // Topic and position are stored as tags so onClick can recover them from the
                // tapped view; the index later selects the entry in mTopics for the stat string.
                viewGroup.setTag(R.string.obj_tag, topicItem);
                viewGroup.setTag(R.string.index_tag, i);
                viewGroup.setOnClickListener(this);
            }
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean isSuccessful = false;
        // A null object returns false without touching any stored state.
        if (jsonObject!=null){
            try {
                title = jsonObject.optString(JSON_CARD_NAME);
                intro = jsonObject.optString(JSON_CARD_INTRO);

                JSONArray jsonArray = jsonObject.optJSONArray(JSON_TOPIC_LIST);
                // mTopics is cleared only when the array has entries, so a missing or empty data
                // array keeps the topics from a previous parse while still returning true.
                if (jsonArray!=null && jsonArray.length()>0){
                    mTopics.clear();
                    for (int i = 0;i<jsonArray.length();i++){
                        TopicItem topicItem = new TopicItem();
                        JSONObject itemObj =  jsonArray.optJSONObject(i);
                        if (itemObj!=null){
                            topicItem.itemId = itemObj.optString(JSON_TOPIC_ID);
                            topicItem.algInfo = itemObj.optString(JSON_TOPIC_ALG_INFO);
                            JSONObject extInfoObj = itemObj.optJSONObject(JSON_TOPIC_EXT_INFO);
                            // Elements without an ext_info object are skipped, so mTopics can be
                            // shorter than the array and later topics shift to lower indices;
                            // optString yields an empty string for any absent key.
                            if (extInfoObj!=null){
                                topicItem.title = extInfoObj.optString(JSON_TOPIC_TITLE);
                                topicItem.cover = extInfoObj.optString(JSON_TOPIC_COVER);
                                topicItem.qurl = extInfoObj.optString(JSON_TOPIC_QURL);
                                topicItem.infoId = extInfoObj.optString(JSON_TOPIC_EXT_INFO_ID);
                                mTopics.add(topicItem);
                            }
                        }
                    }
                }
                isSuccessful = true;
            }catch (Exception e){
                // parse failure leaves the card unparsed
            }
        }


        return isSuccessful;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int index = 0;
            Object obj = view.getTag(R.string.obj_tag);
            // A missing or non-Integer index tag falls back to 0, attributing the click to the
            // first topic.
            index = (view.getTag(R.string.index_tag) instanceof Integer) ? (Integer) view.getTag(R.string.index_tag) : 0;
            if (obj != null && obj instanceof TopicItem) {
                // Only a non-null link triggers navigation and the stat report; the link opens
                // first, and any exception from either step is printed and swallowed so
                // StatProxy.onClick below still runs.
                if (((TopicItem) obj).qurl != null) {
                    try {
                        String url = ((TopicItem) obj).qurl;
                        URLCenter.excuteURL(this.getEvnetListener().getFromActivity(), url);
                        Map<String, String> statParams = new HashMap<>();
                        statParams.put("event_feed_click", getStatString(index));
                        StatisticsManager.getInstance().reportEvent("event_feed_click", statParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs on every call, including for a null view or a topic without a link.
        StatProxy.onClick(view);
    }

    /**
     * Builds itemId|algInfo|position|infoId from the topic at that position; for example itemId
     * 42, algInfo x, position 3 and no info id give "42|x|3|". selectPos must be a valid index
     * into mTopics.
     */
    private String getStatString(int selectPos) {
        StringBuilder vStatBuilder = new StringBuilder();
        vStatBuilder.append(mTopics.get(selectPos).itemId)
                .append("|")
                .append(mTopics.get(selectPos).algInfo)
                .append("|")
                .append(selectPos);
        String infoId = mTopics.get(selectPos).infoId;
        infoId = (TextUtils.isEmpty(infoId)) ? "" : infoId;
        vStatBuilder.append("|").append(infoId);
        return vStatBuilder.toString();
    }

    /**
     * Plain holder for one parsed topic; instances are created only in parseData and read by
     * attachView, onClick and getStatString.
     */
    private class TopicItem{
        String itemId;
        String cover;
        String title;
        String qurl;
        String infoId;
        String algInfo;
    }
}

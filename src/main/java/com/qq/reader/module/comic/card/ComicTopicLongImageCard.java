/*
 * Shows one topic as a picture card. parseData fills a private TopicItem from the JSON, and
 * attachView binds it to the card's CommonTopicCardView and wires a click that opens the item's
 * link and reports event_z466. TopicItem maps the JSON fields onto the TopicBaseCard setters, so
 * the view reads the title, intro and image through the base type.
 */
package com.qq.reader.module.comic.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.book.TopicBaseCard;
import com.qq.reader.module.bookstore.qnative.card.base.CardViewModelBase;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.widget.CommonTopicCardView;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class ComicTopicLongImageCard extends SecondPageBaseCard {

    /**
     * A TopicItem once parseData has succeeded; null before that.
     */
    private TopicBaseCard comicTopicItem;

    public ComicTopicLongImageCard(BaseNativePage bnp, String scriptId) {
        super(bnp, scriptId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_topic_pic_bottom_wrapper;
    }


    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            // An empty dispatch id is passed, and a new item is created on each parse.
            comicTopicItem = new TopicItem("");
            ((TopicItem) comicTopicItem).parse(jsonObject);
            return true;
        }
        return false;
    }


    @Override
    public void attachView() {
        View root = getCardRootView();
        // Assumes the layout contains topic_root_view as a CommonTopicCardView; there is no null
        // check.
        CommonTopicCardView bookTopicContainer = (CommonTopicCardView) ViewHolderUtils.findCachedView(root, R.id.topic_root_view);
        bookTopicContainer.setViewData(comicTopicItem);
        bookTopicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an event listener no activity is available, so only the click stat below
                // runs.
                if (getEvnetListener() != null) {
                    try {
                        // getTopicId returns the actionUrl stored by TopicItem.parse. The stat
                        // is reported with the JSON "id", and only after excuteURL succeeds.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), comicTopicItem.getTopicId());
                        HashMap<String, String> argMap = new HashMap<>();
                        argMap.put("id", comicTopicItem.getCardId());
                        RDM.stat("event_z466", argMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                StatProxy.onClick(view);
            }
        });
    }

    /**
     * Maps the topic JSON keys to the base card fields: id becomes the card id, actionUrl the
     * topic id, imageUrl an image list entry, and title and descr the title and intro.
     */
    private class TopicItem extends TopicBaseCard implements CardViewModelBase {

        public String topicId2;
        public String actionUrl;
        private String coverUrl;
        public String title2;
        public String description;

        public TopicItem(String dispatchId) {
            super(dispatchId);
        }

        @Override
        public void parse(JSONObject jo) {

            coverUrl = jo.optString("imageUrl");
            topicId2 = jo.optString("id");
            actionUrl = jo.optString("actionUrl");
            title2 = jo.optString("title");
            description = jo.optString("descr");
            setTitle(title2);
            setIntro(description);
            setCardId(topicId2);
            // Marks the card data as the topicid kind.
            setDataType("topicid");
            // This appends rather than replaces, so each parse call adds one more image.
            getImages().add(coverUrl);
            setTopicId(actionUrl);
        }
    }
}

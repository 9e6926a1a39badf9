/*
 * Topic-list card built on ListCard4BookCollectList. It supplies SecondTopicItem as the list item
 * and a layout with pictures at the bottom. Each item binds one image, a title and an intro, and
 * reports shown and clicked stats under "page_name_month_area_second_topic". The origin in those
 * stats comes from the item's "stat_params".
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.stat.newstat.StatReporter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.BookListItem;
import com.qq.reader.module.bookstore.qnative.item.CardItem;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.TopicPicsView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MonthAreaSecondTopicCard extends ListCard4BookCollectList {
    private static final String TAG = "MonthAreaSecondTopicCard";

    public MonthAreaSecondTopicCard(BaseNativePage bindPage) {
        super(bindPage, TAG);
    }

    @Override
    public CardItem createListItem() {
        return new SecondTopicItem();
    }

    @Override
    public int getCardItemLayoutId() {
        return R.layout.qr_card_layout_topic_pic_bottom;
    }

    public static class SecondTopicItem extends BookListItem {
        /**
         * Stays "" when the JSON has no "stat_params" object or no "origin" inside it.
         */
        private String origin = "";

        @Override
        public void bindView(View view, int index, boolean refresh) {
            if (view != null) {
                TopicPicsView topicPicsView = ViewHolderUtils.findCachedView(view, R.id.topic_pics_view);
                TextView titleView = ViewHolderUtils.findCachedView(view, R.id.tv_topic_title);
                TextView introView = ViewHolderUtils.findCachedView(view, R.id.tv_topic_intro);
                ArrayList<String> pics = new ArrayList<>();
                pics.add(getImage());
                topicPicsView.setTopicPicUrls(pics);
                titleView.setText(getTitle());
                introView.setText(getIntro());
                // Sent on every bind, so binding the same item again reports it again.
                StatReporter.reportShown("page_name_month_area_second_topic", origin, "jump", "topicid", String.valueOf(getId()), null);
            }
        }

        @Override
        public void parseData(JSONObject jsonObject) {
            // The superclass parses first so that getId() and the other fields are set before
            // origin is read.
            super.parseData(jsonObject);
            JSONObject statParamJSONObj = jsonObject.optJSONObject("stat_params");
            if (statParamJSONObj != null) {
                this.origin = statParamJSONObj.optString("origin");
            }
        }

        @Override
        public void handleItemClick(ListCardCommon cardCommon, View view, int index, EventListener homePageListener) {
            // The parent's click handling runs before the click stat is sent.
            super.handleItemClick(cardCommon, view, index, homePageListener);
            StatReporter.reportClicked("page_name_month_area_second_topic", origin, "jump", "topicid", String.valueOf(getId()), null);
        }
    }
}

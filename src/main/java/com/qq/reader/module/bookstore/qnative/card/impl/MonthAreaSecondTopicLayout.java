/*
 * Linear layout that inflates the second-topic layout into itself once and caches its picture,
 * title and intro views. setBookCollectListItemData fills them from a BookListItem with one image,
 * its title and its intro, and reports no stats.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.item.BookListItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.TopicPicsView;

import java.util.ArrayList;

public class MonthAreaSecondTopicLayout extends HookLinearLayout {

    private TopicPicsView topicPicsView;
    private TextView titleView;
    private TextView introView;
    public MonthAreaSecondTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initViews, which looks the child views up inside this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_month_area_second_topic, this, true);
        initViews();
    }

    /**
     * The views are found once at construction, so later calls reuse them without another lookup.
     */
    private void initViews() {
        topicPicsView = ViewHolderUtils.findCachedView(this, R.id.topic_pics_view);
        titleView = ViewHolderUtils.findCachedView(this, R.id.tv_topic_title);
        introView = ViewHolderUtils.findCachedView(this, R.id.tv_topic_intro);
    }

    /**
     * Only the item's single image is passed to the picture view.
     */
    public void setBookCollectListItemData (BookListItem bookCollectListItem) {
        ArrayList<String> pics = new ArrayList<>();
        pics.add(bookCollectListItem.getImage());
        topicPicsView.setTopicPicUrls(pics);
        titleView.setText(bookCollectListItem.getTitle());
        introView.setText(bookCollectListItem.getIntro());
    }

}

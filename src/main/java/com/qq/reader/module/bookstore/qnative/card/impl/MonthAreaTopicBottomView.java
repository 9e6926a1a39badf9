/*
 * Binds a MonthAreaTopicView.TopicInfo into a horizontal topic row. Each constructor inflates the
 * same layout into the view. setViewData loads the image and sets the title and description, then
 * tags the view with the info for StatProxy.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.StatisticsSource;

public class MonthAreaTopicBottomView extends HookLinearLayout implements ViewDataBinder {
    @Override
    public void setViewData(StatisticsSource statisticsSource) {
        setViewData((MonthAreaTopicView.TopicInfo) statisticsSource);
    }

    public MonthAreaTopicBottomView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public MonthAreaTopicBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public MonthAreaTopicBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // View.inflate with this as root attaches the layout's children to this view.
        View.inflate(context, R.layout.layout_month_area_topic_bottom, this);
    }


    public void setViewData(MonthAreaTopicView.TopicInfo topicInfo) {
        // The image goes to the left image view through the shared ImageLoader with the common
        // loading options.
        ImageLoader.getInstance(getContext()).displayImage(topicInfo.getImageUrl(), (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_left_topic_image), ImageOptionsProvider.getInstance().getImageLoadingOptions());
        TextView titleView = ViewHolderUtils.findCachedView(this, R.id.tv_left_topic_title);
        titleView.setText(topicInfo.getTitle());

        TextView introView = ViewHolderUtils.findCachedView(this, R.id.tv_left_topic_intro);
        introView.setText(topicInfo.getDesc());
        // Tagging runs after the fields are filled so the view carries the info that was just
        // bound.
        StatProxy.bindItemTag(this, topicInfo);

    }
}

/*
 * Renders a gift-guide bar with two title lines and an action button, filled from a
 * FeedGiftGuideBarCard.GiftItem. The constructor inflates the layout and stores the three text
 * views. Each bind shows or hides every view according to whether its text is empty, then calls
 * StatProxy.bindItemTag with the item.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.feed.card.FeedGiftGuideBarCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

/**
 * Implements ViewDataBinder so generic card code can bind it through the StatisticsSource
 * overload.
 */
public class GiftGuideBarView extends HookConstraintLayout implements ViewDataBinder {

    private TextView firstTitleView;
    private TextView secondTitleView;
    private TextView actionButton;

    @Override
    public void setViewData(@NonNull StatisticsSource data) {
        // The cast throws ClassCastException unless the source is a GiftItem.
        setViewData((FeedGiftGuideBarCard.GiftItem) data);
    }

    public GiftGuideBarView(Context context) {
        this(context, null);
    }

    public GiftGuideBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftGuideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the inflated children to this view before initViews looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.qr_item_layout_feed_gift_guide_bar, this, true);
        initViews();
    }


    private void initViews() {
        firstTitleView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_first_title);
        secondTitleView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_second_title);
        actionButton = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_action_btn);
    }

    public void setViewData(FeedGiftGuideBarCard.GiftItem data) {

        // The first line shows the time-left text, the second shows the big title, and the button
        // shows the button title.
        String firstTitle = data.getTimeLeftText();
        String secondTitle = data.getBigTitle();
        String btnText = data.getBtnTitle();

        // TextUtils.isEmpty treats null and "" alike, so either hides the view with GONE and frees
        // its space. For example, an item with only a button title shows just the button.
        if (TextUtils.isEmpty(firstTitle)) {
            firstTitleView.setVisibility(GONE);
        } else {
            // Visibility is set on both branches because a reused view may have been hidden by an
            // earlier bind.
            firstTitleView.setVisibility(VISIBLE);
            firstTitleView.setText(firstTitle);
        }

        if (TextUtils.isEmpty(secondTitle)) {
            secondTitleView.setVisibility(GONE);
        } else {
            secondTitleView.setVisibility(VISIBLE);
            secondTitleView.setText(secondTitle);
        }

        if (TextUtils.isEmpty(btnText)) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(btnText);
        }

        // The statistics tag is bound after the views are filled, on every call.
        StatProxy.bindItemTag(this, data);
    }
}

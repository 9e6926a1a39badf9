/*
 * A list item view that shows one benefit advert as a cover image, a title and an intro line.
 * Every constructor inflates the same layout into this view and looks up the three child views, so
 * they are set before any data is bound. Data arrives through either setViewData overload; the
 * generic ViewDataBinder one casts its argument to BenefitAdvViewData and forwards it. The typed
 * overload fills the three views and then tags the view with the data for statistics.
 */
package com.qq.reader.module.benefit.componentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.benefit.data.BenefitAdvViewData;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class BenefitRoyalPlayItemView extends HookRelativeLayout implements ViewDataBinder {
    private ImageView coverImage;
    private TextView titleView;
    private TextView introView;

    @Override
    public void setViewData(StatisticsSource data) {
        // Any StatisticsSource that is not a BenefitAdvViewData throws ClassCastException here.
        setViewData((BenefitAdvViewData) data);
    }
    public BenefitRoyalPlayItemView(Context context) {
        super(context);
        initViews(context);
    }

    public BenefitRoyalPlayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BenefitRoyalPlayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public BenefitRoyalPlayItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot true, the layout's views become children of this view, so the
        // findViewById calls below search this view's own subtree.
        LayoutInflater.from(context).inflate(R.layout.benefit_royalplay_item_layout, this, true);
        coverImage = (ImageView) findViewById(R.id.benefit_royalplay_img);
        titleView = (TextView) findViewById(R.id.benefit_royalplay_title);
        introView = (TextView) findViewById(R.id.benefit_royalplay_intro);
    }

    public void setViewData(BenefitAdvViewData viewData) {
        // The cover image loads asynchronously through the shared ImageLoader, while the text
        // fields are set at once.
        ImageLoader.getInstance(getContext()).displayImage(viewData.getImageUrl(), coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        titleView.setText(viewData.getTitle());
        introView.setText(viewData.getIntro());
        // The view is tagged last, after its content is filled, so the statistics tag and the
        // shown content come from the same data.
        StatProxy.bindItemTag(this, viewData);
    }
}

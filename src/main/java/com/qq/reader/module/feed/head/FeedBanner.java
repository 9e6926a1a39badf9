package com.qq.reader.module.feed.head;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.cservice.adv.AdvItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed tab's banner: the pictures of its position's ads, one at a time; a tap opens the ad's
 * link. Its listener is told the picture it shows.
 */
public class FeedBanner extends FrameLayout {

    public interface OnBannerSelectedListener {
        void onBannerSelected(String url);
    }

    private final ImageView imageView;
    private List<AdvItem> items = new ArrayList<AdvItem>();
    private int selected;
    private OnBannerSelectedListener listener;

    public FeedBanner(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected < items.size() && getContext() instanceof android.app.Activity) {
                    try {
                        URLCenter.excuteURL((android.app.Activity) getContext(), items.get(selected).getActionUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setOnBannerSelectedListener(OnBannerSelectedListener listener) {
        this.listener = listener;
    }

    public void setAdvItems(List<AdvItem> items) {
        this.items = items == null ? new ArrayList<AdvItem>() : items;
        select(0);
    }

    /**
     * Shows the ad at index (the first after the last).
     */
    public void select(int index) {
        if (items.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        selected = index % items.size();
        String url = items.get(selected).getImageUrl();
        ImageLoader.getInstance(getContext()).displayImage(url, imageView);
        if (listener != null) {
            listener.onBannerSelected(url);
        }
    }

    /** Shows the ad shown again (its picture fetched anew). */
    public void refresh() {
        select(selected);
    }
}

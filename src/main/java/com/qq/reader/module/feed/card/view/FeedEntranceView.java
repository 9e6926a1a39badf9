/*
 * Builds a vertical, horizontally centred tile whose children come from one layout inflated at
 * construction, then fills its icon and two texts from an EntranceViewData each time setViewData
 * is called.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * One entrance of the feed's entrance row: its icon, title and intro.
 */
public class FeedEntranceView extends HookLinearLayout {

    /**
     * setViewData reads only imageUrl, title and intro; positionId, dataType and origin are
     * carried but not read in this class.
     */
    public static class EntranceViewData {
        public String imageUrl;
        public String title;
        public String intro;
        public String positionId;
        public String dataType;
        public String origin;
    }

    public FeedEntranceView(Context context) {
        this(context, null);
    }

    public FeedEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // attachToRoot true makes the inflated views children of this tile, where setViewData
        // finds them by id.
        LayoutInflater.from(context).inflate(R.layout.feed_entrance_item, this, true);
    }

    public void setViewData(EntranceViewData data) {
        ImageView icon = (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_book_cover);
        // The icon loads with the general loading options, not the book cover options.
        ImageLoader.getInstance(getContext()).displayImage(data.imageUrl, icon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ((TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_name)).setText(data.title);
        ((TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_desc)).setText(data.intro);
    }
}

package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.DetailCard;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * A book of a grid with two books a row: the cover on the left, the name and a line under it
 * (the card's subtitle, else its description) on the right.
 */
public class FeedHor2HorBookItemView extends HookLinearLayout {

    public FeedHor2HorBookItemView(Context context) {
        this(context, null);
    }

    public FeedHor2HorBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.feed_hor_2_hor_book_item, this, true);
    }

    public void setViewData(DetailCard data) {
        ImageView cover = (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_book_cover);
        TextView name = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_name);
        TextView desc = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_desc);
        ImageLoader.getInstance(getContext()).displayImage(data.coverUrl, cover, ImageOptionsProvider.getInstance().getBookCoverOptions());
        name.setText(data.getTitle());
        desc.setText(data.subtitle != null ? data.subtitle : data.getDescription());
    }
}

/*
 * A relative-layout view for an audio book entry. It inflates its layout into itself, caches the
 * cover, title, anchor, intro and divider views, and lets callers fill them from a BookItem and
 * toggle the divider. Unlike the free-book view, it shows the anchor rather than an author and
 * sets no price or tags.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class SingleListenBookInfo extends HookRelativeLayout {
    private ImageView coverImage;

    private TextView titleView;
    private TextView anchorView;
    private TextView contentView;
    private View dividerView;



    public SingleListenBookInfo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflation must precede initViews, otherwise the child lookups return null and the later
        // setters have nothing to write into.
        LayoutInflater.from(context).inflate(R.layout.single_bookitem_listen_layout, this, true); //为false时，外层merge标签无效
        initViews();
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.concept_cover_img);
        titleView = (TextView) findViewById(R.id.concept_title);
        anchorView = (TextView) findViewById(R.id.concept_anchor);
        contentView = (TextView) findViewById(R.id.concept_content);
        dividerView = findViewById(R.id.localstore_adv_divider);
    }

    public void setBookInfo(BookItem item) {
        titleView.setText(item.getTitle());
        contentView.setText(item.getIntro());
        anchorView.setText(item.getAnchor());
        ImageLoader.getInstance(getContext()).displayImage(item.getCoverUrl(), coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());

    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider also gives up its layout space.
     */
    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible?VISIBLE:GONE);
    }

}

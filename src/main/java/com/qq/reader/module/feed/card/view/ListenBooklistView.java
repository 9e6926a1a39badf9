/*
 * Displays one audiobook list entry with a cover, a title, an intro and a divider. It reuses the
 * same concept_feedhotbooklistview layout and ids as the ordinary book-list item. The difference
 * is that it is filled from a ListenBooklistItem and reads the cover through getCoverUrl.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.bookstore.qnative.item.ListenBooklistItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 听书书单item
 */
public class ListenBooklistView extends HookLinearLayout {

    /**
     * Looked up once in initViews from the shared layout's ids and reused for every bind.
     */
    private ImageView coverImage;
    private TextView titleView;
    private TextView contentView;
    private View dividerView;

    public ListenBooklistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because the layout is shared, a change to concept_feedhotbooklistview affects this view
        // and the ordinary book-list view alike.
        LayoutInflater.from(context).inflate(R.layout.concept_feedhotbooklistview, this, true);
        initViews();
    }

    private void initViews() {
        coverImage = findViewById(R.id.concept_cover_img);
        titleView = findViewById(R.id.concept_title);
        contentView = findViewById(R.id.concept_content);
        dividerView = findViewById(R.id.concept_divider);
    }

    /**
     * GONE removes the divider from layout, so the entry's height shrinks when it is hidden.
     */
    public void setDividerVisible(boolean isVisible) {
        if (isVisible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    public void setBookCollectListItemData(ListenBooklistItem data) {
        // The cover loads asynchronously with the book-cover options, while the title and intro
        // are set right away.
        ImageLoader.getInstance(getContext()).displayImage(data.getCoverUrl(), coverImage, ImageOptionsProvider.getInstance().getBookCoverOptions());
        titleView.setText(data.getTitle());
        contentView.setText(data.getIntro());
    }
}

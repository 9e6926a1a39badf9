/*
 * Displays one book-list entry as a cover image, a title, an intro line and a bottom divider. The
 * constructor inflates the layout and stores the child views. The owner then calls
 * setBookCollectListItemData to fill them and setDividerVisible to show or hide the divider.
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
import com.qq.reader.module.bookstore.qnative.item.BookListItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 书单item
 */
public class FeedHotBooklistView extends HookLinearLayout {

    /**
     * Found once in initViews and reused on every bind, so these references assume the layout
     * keeps these ids.
     */
    private ImageView coverImage;
    private TextView titleView;
    private TextView contentView;
    private View dividerView;

    /**
     * The only constructor takes attributes, so instances are built from XML or by code that
     * supplies an AttributeSet.
     */
    public FeedHotBooklistView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
     * Uses GONE rather than INVISIBLE, so a hidden divider also gives up its layout space.
     */
    public void setDividerVisible(boolean isVisible) {
        if (isVisible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    public void setBookCollectListItemData(BookListItem data) {
        // The cover loads asynchronously through the shared loader; the title and intro are set
        // straight from the item.
        ImageLoader.getInstance(getContext()).displayImage(data.getImage(), coverImage, ImageOptionsProvider.getInstance().getBookCoverOptions());
        titleView.setText(data.getTitle());
        contentView.setText(data.getIntro());
    }
}

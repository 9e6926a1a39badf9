/*
 * A linear-layout view that inflates its free-book layout into itself and fills it from a
 * BookItem. The constructor inflates the layout and then looks up the child views once.
 * setBookInfo writes title, intro, author and cover into those views, shows the original price
 * struck through when there is one, and always marks the second tag as free in a fixed color. The
 * inner book container is handed out to callers through getRlBookContainer.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

/**
 * 喜欢免费的书区域
 */
public class SingleFreeBookInfo extends HookLinearLayout {
    private Context context;
    private ImageView coverImage;
    private ImageView coverTagImage;

    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    private TextView tag1View;
    private TextView tag2View;
    private TextView tag3View;
    private View dividerView;
    private RelativeLayout bookContainer;


    public SingleFreeBookInfo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Inflation has to happen before initViews, since the lookups there only find children
        // once the layout is attached under this view.
        LayoutInflater.from(context).inflate(R.layout.single_free_bookitem_layout, this, true); //为false时，外层merge标签无效
        initViews();
    }

    private void initViews() {
        bookContainer = (RelativeLayout) findViewById(R.id.rl_book_container);
        coverImage = (ImageView) findViewById(R.id.concept_cover_img);
        coverTagImage = (ImageView) findViewById(R.id.img_concept_cover_tag);
        titleView = (TextView) findViewById(R.id.concept_title);
        authorView = (TextView) findViewById(R.id.concept_author);
        contentView = (TextView) findViewById(R.id.concept_content);
        dividerView = findViewById(R.id.localstore_adv_divider);
        tag1View = (TextView) findViewById(R.id.concept_tag_1);
        tag2View = (TextView) findViewById(R.id.concept_tag_2);
        tag3View = (TextView) findViewById(R.id.concept_tag_3);
    }

    public void setBookInfo(BookItem item) {
        titleView.setText(item.getTitle());
        contentView.setText(item.getIntro());
        authorView.setText(item.getAuthor());
        ImageLoader.getInstance(getContext()).displayImage(item.getCoverUrl(), coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // TextUtils.isEmpty treats null and empty alike, so either hides the first tag instead of
        // showing a blank struck-through label.
        if (!TextUtils.isEmpty(item.getOriginalPrice())) {
            tag1View.setVisibility(VISIBLE);
            tag1View.setText(item.getOriginalPrice());
            // setFlags replaces every paint flag with strike-through plus anti-aliasing rather
            // than adding to the ones already set.
            tag1View.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            tag1View.setVisibility(GONE);
        }
        tag2View.setTextColor(getResources().getColor(R.color.text_color_c401));
        tag2View.setText("免费");
    }

    /**
     * Returns the container found during construction.
     */
    public RelativeLayout getRlBookContainer() {
        return bookContainer;
    }

}

/*
 * Single book item with a title, description, author, tag and cover, filled from an ExtendedCard.
 * Every constructor inflates the same layout. setViewData binds the card fields and then tags the
 * view with the card for statistics.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class HorBookItemRightCoverView extends HookLinearLayout implements ViewDataBinder {

    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((ExtendedCard) source);
    }

    public HorBookItemRightCoverView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public HorBookItemRightCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public HorBookItemRightCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    public HorBookItemRightCoverView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.single_book_info_item_right_bottom_cover, this, true);
    }

    /**
     * The title view shows description, the description view shows getRemark, and the author view
     * shows getSource. The tag text is drawn from count by the shared tag helper.
     */
    public void setViewData(ExtendedCard card) {
        TextView name = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_title);
        TextView tvDesc = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_desc);
        TextView author = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_author);
        ImageView cover = (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_book_cover);
        TextView tvTag = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_tag);
        name.setText(card.description);
        tvDesc.setText(card.getRemark());
        author.setText(card.getSource());
        DisplayUtils.TagDrawer.apply(tvTag, card.count);
        //cover
        if (!TextUtils.isEmpty(card.coverUrl) && cover != null) {
            ImageLoader.getInstance(getContext()).displayImage(card.coverUrl, cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        // Runs after every field is set, so the view is tagged with the card it now shows.
        StatProxy.bindItemTag(this, card);
    }
}

/*
 * Renders one ranked book row: a cover image, the card title, and two text lines taken from the
 * card's rich-text item, then associates the card with the view for statistics. The view does not
 * inflate its own children, so it must come from a layout that already holds the bank_icon,
 * bookname, author and concept_order views. Both setViewData and setIconSize look those views up
 * through ViewHolderUtils on each call.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.model.RichTextItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class ListRankCommonView extends HookRelativeLayout implements ViewDataBinder {

    @Override
    public void setViewData(StatisticsSource commonData) {
        // Any StatisticsSource other than an ExtendedCard makes this cast throw
        // ClassCastException.
        setViewData((ExtendedCard) commonData);
    }

    public ListRankCommonView(Context context) {
        super(context);
    }

    public ListRankCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListRankCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListRankCommonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setViewData(ExtendedCard extendedCard) {
        ImageView icon = (ImageView) ViewHolderUtils.findCachedView(this, R.id.bank_icon);
        TextView bookName = (TextView) ViewHolderUtils.findCachedView(this, R.id.bookname);
        TextView author = (TextView) ViewHolderUtils.findCachedView(this, R.id.author);
        TextView conceptOrder = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_order);

        ImageLoader.getInstance(getContext()).displayImage(extendedCard.coverUrl, icon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        bookName.setText(extendedCard.getTitle());
        // The card's item must be a RichTextItem. Its subtitle fills the author view and its title
        // fills the concept_order view.
        RichTextItem item = (RichTextItem) extendedCard.getItem();
        author.setText(item.subtitle);
        conceptOrder.setText(item.title);
        // Runs only after all children are filled, associating this card with the view through
        // StatProxy.
        StatProxy.bindItemTag(this, extendedCard);
    }

    public void setIconSize(int width, int height) {
        ImageView icon = (ImageView) ViewHolderUtils.findCachedView(this, R.id.bank_icon);
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        // Layout params are replaced only when a dimension differs. For example, calling this with
        // 60 by 80 twice changes the icon on the first call and leaves it untouched on the second.
        if (params.height != height || params.width != width) {
            params.width = width;
            params.height = height;
            icon.setLayoutParams(params);
        }
    }
}

/*
 * Shows one book tile for a horizontal feed row: cover, corner tag, title, and an optional bottom
 * line picked by the item's type code. The constructor inflates the layout. setViewData fills the
 * children from a ListCard and finishes with StatProxy.bindItemTag on both the early-return and
 * the full path. Because the view is rebound with new data, each bind resets title and slot
 * visibility. Colors and slot layouts change only inside the type branches that set them.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.ListCard;
import com.qq.reader.module.bookstore.qnative.card.model.TextItem;
import com.qq.reader.module.bookstore.qnative.card.model.TwoTextItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.slot.SlotFrameLayout;

/**
 * Implements ViewDataBinder so feed code can bind it generically through the StatisticsSource
 * overload.
 */
public class FeedHor4BookItemView extends HookConstraintLayout implements ViewDataBinder {

    @Override
    public void setViewData(@NonNull StatisticsSource data) {
        // Throws ClassCastException for any StatisticsSource that is not a ListCard.
        setViewData((ListCard) data);
    }

    public FeedHor4BookItemView(Context context) {
        this(context, null);
    }

    public FeedHor4BookItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedHor4BookItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_feed_hor_4_book_item, this, true);
        // With clipping off, child views may draw past this view's bounds.
        setClipChildren(false);
    }

    public void setViewData(ListCard data) {
        ImageView bookCoverView = (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_book_cover);
        TextView bookTagView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_tag);
        TextView bookNameOneLineView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_name_one_line);
        TextView bookNameTwoLineView = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_name_two_line);
        SlotFrameLayout bottomSlotView = (SlotFrameLayout) ViewHolderUtils.findCachedView(this, R.id.fl_bottom_slot);

        ImageLoader.getInstance(getContext()).displayImage(data.coverUrl,
                bookCoverView, ImageOptionsProvider.getInstance().getBookCoverOptions());

        DisplayUtils.TagDrawer.apply(bookTagView, data.coverTag);

        // A level of 1 or less selects the one-line title; a higher value such as 2 shows the
        // two-line view limited to 2 lines.
        if (data.level <= 1) {
            bookNameOneLineView.setVisibility(VISIBLE);
            bookNameTwoLineView.setVisibility(GONE);
            bookNameOneLineView.setText(data.title);
        } else {
            bookNameOneLineView.setVisibility(GONE);
            bookNameTwoLineView.setVisibility(VISIBLE);
            bookNameTwoLineView.setText(data.title);
            bookNameTwoLineView.setMaxLines(data.level);
        }

        BookCardModel cardModel = data.item;
        // With no item the bottom slot is hidden, and the statistics binding still runs before
        // returning.
        if (cardModel == null) {
            bottomSlotView.setVisibility(GONE);
            StatProxy.bindItemTag(this, data);
            return;
        } else {
            bottomSlotView.setVisibility(VISIBLE);
        }

        // The type code must match the item's class: TextItem for 101 and 103, TwoTextItem for
        // 102, or the cast throws. Unlisted codes leave the slot content and colors from the
        // previous bind.
        switch (cardModel.type) {
            // single text
            case 101:
                bottomSlotView.showLayout(R.layout.component_ver_book_bottom_one_text);
                TextView firstTextView = (TextView) ViewHolderUtils.findCachedView(bottomSlotView, R.id.tv_first_text);
                firstTextView.setText(((TextItem) cardModel).text);
                firstTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c103));
                bookNameOneLineView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c101));
                bookNameTwoLineView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c101));
                break;

            // struck-through text plus second text
            case 102:
                // Unlike the level handling above, type 102 keeps the title view chosen by level
                // and only recolors both title views to c101.
                bottomSlotView.showLayout(R.layout.component_ver_book_bottom_two_text_with_cross_line);
                TextView firstTextWithCrossLineView = (TextView) ViewHolderUtils.findCachedView(bottomSlotView, R.id.tv_first_text_with_cross_line);
                TextView secondTextView = (TextView) ViewHolderUtils.findCachedView(bottomSlotView, R.id.tv_second_text);
                firstTextWithCrossLineView.setText(((TwoTextItem) cardModel).title);
                // ORing in the strike-through flag keeps the TextView's other paint flags intact.
                firstTextWithCrossLineView.setPaintFlags(firstTextWithCrossLineView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                secondTextView.setText(((TwoTextItem) cardModel).summary);
                bookNameOneLineView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c101));
                bookNameTwoLineView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c101));
                break;

            // single text in the c104 color
            case 103:
                // Reuses the one-text slot layout of type 101, but colors the bottom text and both
                // title views c104.
                bottomSlotView.showLayout(R.layout.component_ver_book_bottom_one_text);
                TextView firstTextViewYellow = (TextView) ViewHolderUtils.findCachedView(bottomSlotView, R.id.tv_first_text);
                firstTextViewYellow.setText(((TextItem) cardModel).text);
                firstTextViewYellow.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c104));
                bookNameOneLineView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c104));
                bookNameTwoLineView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_c104));
                break;
        }

        // Runs for every item, including type codes that matched no case.
        StatProxy.bindItemTag(this, data);
    }
}

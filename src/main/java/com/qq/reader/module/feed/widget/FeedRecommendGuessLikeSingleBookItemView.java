/*
 * Renders one recommended book as a big-cover card. The card shows a cover loaded by book id,
 * title, intro and category text, plus bottom components chosen by the card model's type.
 * setViewData(GuessLikeBookData) does the binding. The ViewDataBinder entry casts its
 * StatisticsSource to that type, so any other source type fails with a ClassCastException. Child
 * views come from ViewHolderUtils.findCachedView. Among the bottom components whose applyStyle
 * accepts the type, the last one is kept for getSingleBookBottomComponent. Binding ends by tagging
 * the view with its data for statistics.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.qq.reader.module.bookstore.qnative.card.bookcomponent.BookBottomComponent;
import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.CustomTailIconTextView;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class FeedRecommendGuessLikeSingleBookItemView extends HookRelativeLayout
        implements ViewDataBinder {

    private FeedRecommendGuessLikeBookItemView.GuessLikeBookData bookData;
    private BookBottomComponent bottomComponent;

    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((FeedRecommendGuessLikeBookItemView.GuessLikeBookData) source);
    }

    /**
     * Candidate bottom views, tried in this order. Each decides through applyStyle(layoutMode)
     * whether it shows.
     */
    private int[] bottomIds = {R.id.bottom_common, R.id.bottom_two_right_text, R.id.bottom_button};

    public FeedRecommendGuessLikeSingleBookItemView(Context context) {
        this(context, null);
    }

    public FeedRecommendGuessLikeSingleBookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedRecommendGuessLikeSingleBookItemView(Context context, AttributeSet attrs,
                                                    int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_big_cover_book_view, this, true);
        // Turning clipping off lets children draw beyond this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Only types 6 and 7 touch the text views here. Type 6 limits the intro to one line. Type 7
     * sets the title's line-spacing multiplier to 1.3 and limits the custom title to two lines.
     */
    private void applyLayoutMode(int layoutMode) {
        if (layoutMode == 6) {
            TextView contentView = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_content);
            contentView.setSingleLine();
        } else if (layoutMode == 7) {
            TextView tv = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_title);
            tv.setLineSpacing(0.0f, 1.3f);
            CustomTailIconTextView title = (CustomTailIconTextView) ViewHolderUtils.findCachedView(this,
                    R.id.custom_title);
            title.setMaxlines(2);
        }
    }

    private void setBookCover(String bookCoverUrl) {
        ImageView bookCoverIv = (ImageView) ViewHolderUtils.findCachedView(this,
                R.id.iv_book_cover);
        // An empty URL or a missing image view means nothing is loaded.
        if (!TextUtils.isEmpty(bookCoverUrl) && bookCoverIv != null) {
            ImageLoader.getInstance(getContext())
                    .displayImage(bookCoverUrl, bookCoverIv,
                            ImageOptionsProvider.getInstance().getImageLoadingOptions());

        }
    }

    /**
     * Zero hides the tag and any other value is drawn by TagDrawer. setViewData always passes 0,
     * so the tag is hidden after each bind.
     */
    private void setBookCoverTag(int bookCoverTag) {
        TextView tag = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_tag);
        if (tag != null) {
            if (bookCoverTag == 0) {
                tag.setVisibility(GONE);
            } else {
                DisplayUtils.TagDrawer.apply(tag, bookCoverTag);
            }
        }
    }

    private void setBookName(CharSequence bookName) {
        setBookTitle(bookName, 0);
    }

    /**
     * A jdIcon of 0 means no trailing drawable, which is what setBookName passes. An empty title
     * leaves the view unchanged.
     */
    private void setBookTitle(CharSequence bookTitle, int jdIcon) {
        TextView bookTitleTv = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_title);
        if (bookTitleTv != null) {
            if (!TextUtils.isEmpty(bookTitle)) {
                bookTitleTv.setText(bookTitle);

                if (jdIcon != 0) {
                    Drawable jdIconDrawable = getResources().getDrawable(jdIcon);
                    if (jdIconDrawable != null) {
                        bookTitleTv
                                .setCompoundDrawables(null, null, jdIconDrawable, null);
                    }
                }
            }
        }
    }

    /**
     * An empty intro hides the view instead of showing blank text.
     */
    private void setBookIntro(String descString) {
        TextView contentView = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_content);
        if (contentView != null) {
            if (!TextUtils.isEmpty(descString)) {
                contentView.setText(descString);
                contentView.setVisibility(VISIBLE);
            } else {
                contentView.setVisibility(GONE);
            }
        }
    }

    /**
     * Shown to the right of the name, and hidden when the text is empty.
     */
    private void setBookNameRightText(String bookNameRightText) {
        TextView categoryTv = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_category);
        if (!TextUtils.isEmpty(bookNameRightText)) {
            categoryTv.setText(bookNameRightText);
            categoryTv.setVisibility(VISIBLE);
        } else {
            categoryTv.setVisibility(GONE);
        }
    }

    /**
     * Returns the bound data, typed as the ExtendedCard that GuessLikeBookData is.
     */
    public ExtendedCard getSingleBookModel() {
        return bookData;
    }

    public BookBottomComponent getSingleBookBottomComponent() {
        return bottomComponent;
    }

    /**
     * The book id must parse as a long, because the cover URL is built from the numeric id. With
     * null data, only the statistics tag is updated.
     */
    public void setViewData(FeedRecommendGuessLikeBookItemView.GuessLikeBookData data) {
        this.bookData = data;
        if (data != null) {
            setBookCover(DisplayUtils.getCoverUrl(Long.valueOf(data.getBookId())));
            setBookCoverTag(0);
            setBookName(data.bookName);
            setBookIntro(data.getIntro());
            setBookNameRightText(data.getCategory());

            BookCardModel model = data.getItem();
            // Bottom components change only when the data carries a card model, whose type drives
            // both the text layout and the bottom style.
            if (model != null) {
                int layoutMode = model.type;
                applyLayoutMode(layoutMode);
                for (int i = 0; i < bottomIds.length; i++) {
                    BookBottomComponent component = (BookBottomComponent) ViewHolderUtils
                            .findCachedView(this, bottomIds[i]);
                    // If only bottom_button accepts the type, it is shown, filled and kept as
                    // bottomComponent, while the other two go GONE. If several accept, all of them
                    // are shown and the last one is kept.
                    if (component.applyStyle(layoutMode)) {
                        bottomComponent = component;
                        component.setVisibility(VISIBLE);
                        component.setData(model);
                    } else {
                        component.setVisibility(GONE);
                    }
                }
            }
        }

        StatProxy.bindItemTag(this, data);
    }
}

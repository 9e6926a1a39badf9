/*
 * Binds one book card: a left-side cover, a cover tag, the title, the intro and a right-hand
 * label, all taken from an ExtendedCard. When the card has an item, its type chooses a small
 * layout tweak. The same type is offered to each of three bottom components, and every component
 * that accepts it is shown and filled. The last bound model and the last accepted bottom component
 * are kept in fields, so refresh and refreshBottom can rebind without a new model.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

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
import com.qq.reader.module.bookstore.qnative.card.model.BookCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.module.bookstore.qnative.card.bookcomponent.BookBottomComponent;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.CustomTailIconTextView;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.StatisticsSource;

public class SingleBookItemView extends HookRelativeLayout implements ViewDataBinder {

    /**
     * Last model passed to setViewData, possibly null. refresh, refreshBottom and the getter read
     * it back.
     */
    private ExtendedCard bookModel;
    /**
     * Last bottom component whose applyStyle accepted the item's type. It stays null until such a
     * bind happens, and a later bind where no component accepts leaves the old value in place.
     */
    private BookBottomComponent bottomComponent;

    /**
     * Candidates checked in this order on every bind. If more than one accepts a style, all of
     * them are shown, and the last one in this array is the one kept in bottomComponent.
     */
    private int[] bottomViewIds = {
            R.id.bottom_common, R.id.bottom_two_right_text, R.id.bottom_button,
    };

    @Override
    public void setViewData(StatisticsSource data) {
        // Casts straight to ExtendedCard, so any other StatisticsSource throws ClassCastException.
        setViewData((ExtendedCard)data);
    }

    public SingleBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the inflated children directly to this view, so findCachedView can find them by
        // id from here.
        LayoutInflater.from(context).inflate(R.layout.qr_layout_left_cover_book_view, this, true);
        // Sets 16dp of padding on the left and right and 12dp on the top and bottom.
        setPadding(DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(12));
        setBackground(getResources().getDrawable(R.drawable.concept_card_bg_selector));

        // Turns off clipping for children and padding, so child content may draw outside the
        // child's own bounds and into the padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public SingleBookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null model skips every view update, so the children keep whatever the previous bind put
     * there. The null is still stored and still passed to the statistics tag.
     */
    public void setViewData(ExtendedCard model) {
        this.bookModel = model;

        if (model != null) {
            setBookCover(model.coverUrl);
            setBookCoverTag(model.coverTag);
            setBookName(model.title);
            setBookIntro(model.getRemark());
            setBookNameRightText(model.getExtraInfo());

            BookCardModel bookCardModel = model.getItem();

            // With no item, the layout style and the bottom components keep their state from the
            // previous bind.
            if (bookCardModel != null) {
                int layoutStyle = bookCardModel.type;
                applyLayoutStyle(layoutStyle);

                // show only the bottom component that supports this style
                for (int id : bottomViewIds) {
                    BookBottomComponent bottom = (BookBottomComponent) ViewHolderUtils.findCachedView(this, id);

                    // Example: for type 6, each of the three components is asked in turn. Those
                    // returning true become VISIBLE and get the item; the rest are set to GONE.
                    if (bottom.applyStyle(layoutStyle)) {
                        bottomComponent = bottom;
                        bottom.setVisibility(VISIBLE);
                        bottom.setData(bookCardModel);
                    } else {
                        bottom.setVisibility(GONE);
                    }
                }
            }
        }

        // Runs for null models as well, so the tag always matches the latest call.
        StatProxy.bindItemTag(this, model);
    }

    /**
     * Only types 6 and 7 change anything here. Their effects (single-line intro, 1.3x title line
     * spacing, two-line custom title) are not undone when the view is later rebound with another
     * type.
     */
    private void applyLayoutStyle(int layoutStyle) {
        if (layoutStyle == 6) {
            TextView introView = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_content);
            introView.setSingleLine();
        } else if (layoutStyle == 7) {
            TextView nameView = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_title);
            // Adds no extra spacing and multiplies line height by 1.3.
            nameView.setLineSpacing(0,1.3f);
            CustomTailIconTextView customTitleView = (CustomTailIconTextView) ViewHolderUtils.findCachedView(this, R.id.custom_title);
            customTitleView.setMaxlines(2);
        }
    }

    private void setBookCover(String cover) {
        ImageView coverView = (ImageView) ViewHolderUtils.findCachedView(this, R.id.iv_book_cover);

        // An empty URL or a missing view starts no load, so a reused view keeps showing the
        // previous cover.
        if (!TextUtils.isEmpty(cover) && coverView != null) {
            ImageLoader.getInstance(getContext())
            .displayImage(cover,coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
    }

    private void setBookCoverTag(int tag) {
        TextView coverTag = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_book_tag);
        if (coverTag != null) {
            // Tag 0 hides the view. This method never sets it back to VISIBLE, which is left to
            // DisplayUtils.TagDrawer.apply for non-zero tags.
            if (tag == 0) {
                coverTag.setVisibility(GONE);
            } else {
                DisplayUtils.TagDrawer.apply(coverTag, tag);
            }
        }
    }

    private void setBookName(CharSequence name) {
        // Passing 0 means no trailing drawable is attached.
        setBookNameWithDrawable(name, 0);
    }

    private void setBookNameWithDrawable(CharSequence name, int drawableId) {
        TextView nameView = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_title);

        // An empty name leaves the previous title text in place.
        if (nameView != null && !TextUtils.isEmpty(name)) {
            nameView.setText(name);
            if (drawableId != 0) {
                Drawable drawable = getResources().getDrawable(drawableId);
                if (drawable != null) {
                    nameView.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }
    }

    private void setBookIntro(String intro) {
        TextView introView = (TextView) ViewHolderUtils.findCachedView(this, R.id.concept_content);

        if (introView != null) {
            // An empty or null intro hides the view instead of showing blank text.
            if (!TextUtils.isEmpty(intro)) {
                introView.setText(intro);
                introView.setVisibility(VISIBLE);
            } else {
                introView.setVisibility(GONE);
            }
        }
    }

    /**
     * Assumes the layout contains tv_category, because the view is used without a null check.
     */
    private void setBookNameRightText(String rightText){
        TextView category = (TextView) ViewHolderUtils.findCachedView(this, R.id.tv_category);
        if(!TextUtils.isEmpty(rightText)) {
            category.setText(rightText);
            category.setVisibility(VISIBLE);
        } else {
            category.setVisibility(GONE);
        }
    }

    public void refresh() {
        // Runs the whole bind again with the stored model, including bottom component selection.
        setViewData(bookModel);
    }

    /**
     * Rebinds only the kept bottom component, using the model's item field. It needs an earlier
     * bind with a non-null model where some component accepted the type; otherwise either
     * reference is null.
     */
    public void refreshBottom() {
        bottomComponent.setData(bookModel.item);
    }

    public ExtendedCard getSingleBookModel() {
        return bookModel;
    }

    /**
     * Returns null until a bind has selected a bottom component.
     */
    public BookBottomComponent getSingleBookBottomComponent() {
        return bottomComponent;
    }
}

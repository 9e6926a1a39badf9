/*
 * Draws one category cell: a name, an optional count followed by the 册 suffix, and a cover image.
 * The category code picks which cover URL builder runs and which pixel size from resources the
 * cover view is given. Every constructor inflates the same layout through initView, and
 * setViewData can be called repeatedly on one cell.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.CategoryCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.StatisticsSource;

public class StackTabRowCellView extends HookFrameLayout implements ViewDataBinder {

    @Override
    public void setViewData(StatisticsSource source) {
        // Casts straight to CategoryCard, so any other StatisticsSource throws ClassCastException.
        setViewData((CategoryCard)source);
    }

    public StackTabRowCellView(Context context) {
        super(context);
        initView(context);
    }

    public StackTabRowCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StackTabRowCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public StackTabRowCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches to this view so the child ids below can be looked up from it.
        LayoutInflater.from(context).inflate(R.layout.stack_tab_cell, this, true);
    }

    /**
     * The model must be non-null, since getName is called on it right away.
     */
    public void setViewData(CategoryCard model) {
        TextView nameView = (TextView) ViewHolderUtils.findCachedView(this, R.id.stack_cell_title);
        TextView countView = (TextView) ViewHolderUtils.findCachedView(this, R.id.stack_cell_des);

        nameView.setText(model.getName());

        // A count of zero or below hides the label. A positive count shows
        // CountFormatter.format(count) with 册 appended.
        if (model.getCount() > 0) {
            countView.setText(CountFormatter.format(model.getCount()) + "册");
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) ViewHolderUtils.findCachedView(this, R.id.stack_cell_cover_img);
        String url;
        int coverWidth;
        int cowerHeight;

        // The codes are compared ignoring case with the literal first, so a null code is not an
        // error and falls through to the book branch.
        if ("comicCategoryList".equalsIgnoreCase(model.getCode())) {
            // The URL is built from the getUpdateTime value as given, and the width and height
            // come from the matching dimension pair.
            url = DisplayUtils.getComicCover(model.getUpdateTime());
            coverWidth = getDimensionPixel(R.dimen.book_cover_H54_width);
            cowerHeight = getDimensionPixel(R.dimen.book_cover_H54_height);
        } else if ("audioCategoryList".equalsIgnoreCase(model.getCode())) {
            url = DisplayUtils.getAudioCover(model.getUpdateTime(), true, 90);
            coverWidth = getDimensionPixel(R.dimen.book_cover_D54_width);
            cowerHeight = getDimensionPixel(R.dimen.book_cover_D54_height);
        } else {
            url = DisplayUtils.getBookCover(model.getUpdateTime());
            coverWidth = getDimensionPixel(R.dimen.book_cover_G34_width);
            cowerHeight = getDimensionPixel(R.dimen.book_cover_G34_height);
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // The values are written into the existing params object only when they differ. They take
        // effect when the view is next laid out.
        if (layoutParams.height != cowerHeight || layoutParams.width != coverWidth) {
            layoutParams.height = cowerHeight;
            layoutParams.width = coverWidth;
        }

        // Loads the cover after its target size has been set.
        ImageLoader.getInstance(getContext())
              .displayImage(url, imageView, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        StatProxy.bindItemTag(this, model);
    }

    private int getDimensionPixel(int resId) {
        // Reads dimensions from the application's resources rather than from this view's context.
        return ReaderApplication.getApplicationImp().getResources().
            getDimensionPixelSize(resId);
    }
}

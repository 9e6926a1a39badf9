/*
 * Renders one row of a comic column list. parseData maps the row JSON into a ComicColumnEntity
 * with Gson, so it must run before bindView, since columnInfo starts null. bindView fills title,
 * description and author. It then shows either the struck-through original price and the
 * discounted price, or the category and chapter text. Finally it loads a cover, building a sized
 * URL from the book id when the entity has none. A tap opens the comic's detail page.
 */
package com.qq.reader.module.comic.column;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.item.BaseBindableItem;
import com.qq.reader.module.comic.entity.ComicColumnEntity;
import com.qq.reader.statistics.StatManager;
import com.qq.reader.view.QRImageView;

import org.json.JSONObject;

public class ComicColumnItem extends BaseBindableItem {
    /**
     * Application context, used for string lookups and the image loader.
     */
    private Context context = ReaderApplication.getApplicationImp();
    private ComicColumnEntity columnInfo;

    @Override
    public void bindView(View view, int pos, boolean isCardRoot) {
        StatManager.getInstance().bindItemTag(view, columnInfo);

        TextView tvTitle = ViewHolderUtils.findCachedView(view, R.id.concept_title);
        TextView tvDesc = ViewHolderUtils.findCachedView(view, R.id.concept_content);
        TextView tvType = ViewHolderUtils.findCachedView(view, R.id.concept_author);
        TextView tvSubtitle = ViewHolderUtils.findCachedView(view, R.id.concept_category);
        TextView tvUpdate = ViewHolderUtils.findCachedView(view, R.id.concept_order);
        TextView tvOriginPrice = ViewHolderUtils.findCachedView(view, R.id.original_price_tv);
        TextView tvDiscountPrice = ViewHolderUtils.findCachedView(view, R.id.concept_special);
        QRImageView ivCover = ViewHolderUtils.findCachedView(view, R.id.concept_cover_img);

        tvTitle.setText(columnInfo.getTitle());
        tvDesc.setText(columnInfo.getContent());
        tvType.setText(columnInfo.getAuthor());

        // Price lines and the chapter line are never visible together. With a discount the chapter
        // line is hidden. Without one the price views are hidden.
        if (hasDiscount()) {
            tvOriginPrice.setVisibility(View.VISIBLE);
            tvDiscountPrice.setVisibility(View.VISIBLE);
            tvUpdate.setVisibility(View.GONE);

            String strOriginPrice = columnInfo.getPriceBook().getOriginalPriceDesc();
            // The strike-through spans the whole original price text. Empty text hides the view
            // instead.
            if (!TextUtils.isEmpty(strOriginPrice)) {
                SpannableString spannableString = new SpannableString(strOriginPrice);
                spannableString.setSpan(new StrikethroughSpan(), 0, strOriginPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvOriginPrice.setText(spannableString);
            } else {
                tvOriginPrice.setVisibility(View.GONE);
            }

            // If only priceDesc is set, hasDiscount is still true but both price views end up
            // hidden. The chapter line is hidden too, so neither is shown.
            String strDiscountPrice = columnInfo.getPriceBook().getPriceAfterDesc();
            if (!TextUtils.isEmpty(strDiscountPrice)) {
                tvDiscountPrice.setText(strDiscountPrice);
            } else {
                tvDiscountPrice.setVisibility(View.GONE);
            }
        } else {
            tvOriginPrice.setVisibility(View.GONE);
            tvDiscountPrice.setVisibility(View.GONE);
            bindSubtitle(tvSubtitle);
            tvUpdate.setVisibility(View.VISIBLE);
            tvUpdate.setText(getUpdateText());
        }

        // The cover view's layout size is passed to DisplayUtils.getCoverUrl. It is used only when
        // the entity carries no cover URL.
        int width = ivCover.getLayoutParams().width;
        int height = ivCover.getLayoutParams().height;
        String coverUrl = TextUtils.isEmpty(columnInfo.getCoverUrl()) ? getCoverUrl(width, height) : columnInfo.getCoverUrl();
        ImageLoader.getInstance(context).displayImage(coverUrl, ivCover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
    }

    @Override
    public void parseData(JSONObject obj) {
        Gson gson = new Gson();
        columnInfo = gson.fromJson(obj.toString(), ComicColumnEntity.class);
    }

    /**
     * A non-empty category is shown with a leading "·", e.g. "Romance" becomes "·Romance". An
     * empty one hides the view.
     */
    private void bindSubtitle(TextView tv) {
        String category = columnInfo.getCategory();
        if (TextUtils.isEmpty(category)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText("·" + category);
        }
    }

    /**
     * Zero or negative chapter counts give an empty string. Otherwise the count is formatted into
     * the finished "total" string or the ongoing "update" string.
     */
    private String getUpdateText() {
        if (columnInfo.getChapterCount() <= 0) return "";
        return String.format(columnInfo.isFinished() ?
                context.getString(R.string.comic_column_total_chapter) :
                context.getString(R.string.comic_column_update_chapter), columnInfo.getChapterCount());
    }

    private String getCoverUrl(int w, int h) {
        return DisplayUtils.getCoverUrl(columnInfo.getBookId(), w, h);
    }

    @Override
    public void onItemClick(EventListener eventListener) {
        // A tap on the row opens the comic's detail.
        if (eventListener != null) {
            // A null listener makes the tap do nothing. The book id is passed as a decimal string.
            JumpUtil.goComicDetail(eventListener.getFromActivity(), String.valueOf(columnInfo.getBookId()), null, null);
        }
    }

    /**
     * True when a price book exists and at least one of its three price texts is non-empty.
     */
    private boolean hasDiscount() {
        return columnInfo.getPriceBook() != null && (!TextUtils.isEmpty(columnInfo.getPriceBook().getPriceDesc())
                || !TextUtils.isEmpty(columnInfo.getPriceBook().getOriginalPriceDesc())
                || !TextUtils.isEmpty(columnInfo.getPriceBook().getPriceAfterDesc()));
    }
}

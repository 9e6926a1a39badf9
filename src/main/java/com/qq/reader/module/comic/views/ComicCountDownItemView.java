/*
 * Shows one price-carrying comic book as a list item. Every constructor inflates the layout into
 * the view, and setViewData then looks up each child and writes the cover, title, intro, author,
 * struck-through original price and price text. It finishes by tagging the view with the book for
 * statistics. The ViewDataBinder entry point casts its argument to ComicPriceBook. No child is
 * kept in a field; each bind looks the children up again.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.comic.entity.ComicPriceBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

/**
 * 供书城模块使用的倒计时限免书
 */
public class ComicCountDownItemView extends HookRelativeLayout implements ViewDataBinder {

    /**
     * A source of any other type fails here with a ClassCastException before anything is drawn.
     */
    @Override
    public void setViewData(StatisticsSource data) {
        setViewData((ComicPriceBook) data);
    }

    public ComicCountDownItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the parent attaches the inflated layout as this view's children, which
        // every later lookup in setViewData depends on.
        inflate(context, R.layout.column_limit_free_item, this);
    }

    public ComicCountDownItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ComicCountDownItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setViewData(ComicPriceBook comicCP) {
        ImageView conceptCoverImg = ViewHolderUtils.findCachedView(this, R.id.concept_cover_img);
        // The cover URL is requested at the width and height the image view declares in its layout
        // params, so changing that size in the layout changes the requested image.
        int width = conceptCoverImg.getLayoutParams().width;
        int height = conceptCoverImg.getLayoutParams().height;
        ImageLoader.getInstance(getContext()).displayImage(comicCP.getCoverUrl(width,height),
                conceptCoverImg, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        TextView title = ViewHolderUtils.findCachedView(this, R.id.concept_title);
        title.setText(comicCP.getBookName());

        TextView tvContent = ViewHolderUtils.findCachedView(this, R.id.concept_content);
        // A non-empty custom intro wins; otherwise the plain intro is shown, even if it is empty.
        if (!TextUtils.isEmpty(comicCP.getCustomIntro())) {
            tvContent.setText(comicCP.getCustomIntro());
        } else {
            tvContent.setText(comicCP.getIntro());
        }

        TextView tvAuthor = ViewHolderUtils.findCachedView(this, R.id.concept_author);
        // An empty author hides the author line entirely instead of leaving a blank gap.
        if(!TextUtils.isEmpty(comicCP.getAuthor())){
            tvAuthor.setVisibility(VISIBLE);
            tvAuthor.setText(comicCP.getAuthor());
        } else {
            tvAuthor.setVisibility(GONE);
        }

        String originPrice = comicCP.getOriginalPriceDesc();
        // An empty original price clears the price view. Otherwise the whole string is
        // struck through; for example, all three characters of "¥10".
        TextView tvOriginPrice = ViewHolderUtils.findCachedView(this, R.id.tv_origin_price);
        if(!TextUtils.isEmpty(originPrice)){
            SpannableString spanString = new SpannableString(originPrice);
            StrikethroughSpan span = new StrikethroughSpan();
            spanString.setSpan(span, 0, originPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvOriginPrice.setText(spanString);
        } else {
            tvOriginPrice.setText("");
        }

        // With an empty price description the text view is left untouched, so it keeps whatever
        // text it already showed.
        if (!TextUtils.isEmpty(comicCP.getPriceDesc())) {
            TextView tvDes = ViewHolderUtils.findCachedView(this, R.id.tv_price_des);
            tvDes.setText(comicCP.getPriceDesc());
        }

        // 绑定用户行为数据
        StatProxy.bindItemTag(this, comicCP);
    }
}

/*
 * Shows one book pack in the feed: a cover, an "author·count本" line, a description and a two-part
 * price. Data arrives through the ViewDataBinder entry point, which casts it to the nested
 * BookPackData model. setViewData then binds each view and finally tags the view with the data for
 * statistics. BookPackData is a chainable model built on ExtendedCard with the data type "packid".
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

/**
 * 信息流中的书包
 */
public class FeedBookPackView extends HookLinearLayout implements ViewDataBinder {

    private ImageView coverView;      /* 封面图*/
    private TextView titleView;       /* 书包创建者 + 该书包内包含图书数量*/
    private TextView contentView;     /* 书包简介*/
    private TextView priceView;       /* 价格*/

    public FeedBookPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.concept_bookpackview, this, true);
        initViews();
    }

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.concept_cover_img);

        titleView = (TextView) findViewById(R.id.concept_title );
        contentView = (TextView) findViewById(R.id.concept_content );
        priceView = (TextView) findViewById(R.id.concept_price);
    }

    /**
     * Builds the original price, struck through in color c103, then a single space, then the
     * current price in color c401. With an original price of "30" and a price of "15", the text
     * reads "30 15" and only the first part is struck out.
     */
    private Spannable buildPriceText(BookPackData data) {
        // Colors come from the application resources rather than from this view's context.
        Resources res = ReaderApplication.getApplicationImp().getResources();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString priceBefore = new SpannableString(data.getOriginalPrice());
        //设置删除线
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        priceBefore.setSpan(strikethroughSpan, 0, priceBefore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceBefore.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_color_c103)), 0, priceBefore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(priceBefore);
        ssb.append(" ");

        SpannableString priceNow = new SpannableString(data.getPrice());
        priceNow.setSpan(new ForegroundColorSpan(res.getColor(R.color.text_color_c401)), 0, priceNow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(priceNow);
        return ssb;
    }

    @Override
    public void setViewData(StatisticsSource statisticsSource) {
        // Any StatisticsSource that is not a BookPackData fails this cast with a
        // ClassCastException.
        setViewData((BookPackData) statisticsSource);
    }

    public void setViewData(BookPackData data) {

        // coverUrl is not declared in BookPackData, so it is inherited from ExtendedCard.
        ImageLoader.getInstance(getContext()).displayImage(data.coverUrl, coverView, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // For author "X" and count 12, the title reads "X·12本".
        String title = data.getAuthor() + "·" + data.getCount() + "本";
        titleView.setText(title);
        contentView.setText(data.getDescription2());
        priceView.setText(buildPriceText(data));
        // Attaches data to this view for the statistics layer, after every field has been set.
        StatProxy.bindItemTag(this, data);
    }

    /**
     * Fields are set through chained setters that each return this. Count and description are
     * stored as count2 and description2 and read back through getCount and getDescription2. The
     * price and original price are kept as CharSequence, so callers may pass styled text.
     */
    public static final class BookPackData extends ExtendedCard {
        private int count2;
        private String author;
        private String description2;
        private CharSequence originalPrice;
        private CharSequence price;

        public BookPackData(String id) {
            super(id);
            // Every pack is marked with the data type "packid" as soon as it is created.
            setDataType("packid");
        }

        public BookPackData setCount2(int count2) {
            this.count2 = count2;
            return this;
        }

        public BookPackData setAuthor(String author) {
            this.author = author;
            return this;
        }

        public BookPackData setDescription(String description) {
            this.description2 = description;
            return this;
        }

        public BookPackData setOriginalPrice(CharSequence originalPrice) {
            this.originalPrice = originalPrice;
            return this;
        }

        public int getCount() {
            return count2;
        }

        public String getAuthor() {
            return author;
        }

        public String getDescription2() {
            return description2;
        }

        public CharSequence getOriginalPrice() {
            return originalPrice;
        }

        public CharSequence getPrice() {
            return price;
        }

        public BookPackData setPrice(CharSequence price) {
            this.price = price;
            return this;
        }
    }
}

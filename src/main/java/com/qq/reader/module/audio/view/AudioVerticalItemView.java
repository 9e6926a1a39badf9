/*
 * Shows one audio book as a vertical tile. The tile has a square cover with an overlay mask, a
 * play count, a title, a status tag, and an optional struck-through original price next to a
 * discount price. The containing row first sets the cover side through setCoverLength, then binds
 * through setBookInfo. In simple mode setBookInfo only hides the title and prices; otherwise it
 * draws the status tag and fills the tile. logExposure and logClick send feed statistics events
 * carrying the book's stat params, and do nothing when the book has none.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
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
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.RoundTagView;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

import java.util.HashMap;

public class AudioVerticalItemView extends HookRelativeLayout implements ViewDataBinder {

    private ImageView cover;
    private View mask;
    private TextView name;
    private RoundTagView countTag;
    private TextView price;
    private TextView discount;
    private TextView bookTag;

    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((AudioBookItem) source);
    }

    public AudioVerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_item_vertical, this, true);
        initViews();
    }

    private void initViews() {
        cover = findViewById(R.id.cover_iv);
        mask = findViewById(R.id.mask_v);
        name = findViewById(R.id.name_tv);
        countTag = findViewById(R.id.count_tv);
        price = findViewById(R.id.price_tv);
        discount = findViewById(R.id.discount_tv);
        bookTag = findViewById(R.id.tv_book_tag);
    }

    /**
     * A length of zero or less is ignored, and the inflated sizes stay. Cover and mask get the
     * same side, so the mask matches the image, and the title is capped to that width. The params
     * objects are changed in place, and no layout request is made here.
     */
    public void setCoverLength(int length) {
        if (length > 0) {
            ViewGroup.LayoutParams coverLp = cover.getLayoutParams();
            cover.getLayoutParams().height = length;
            coverLp.width = length;
            ViewGroup.LayoutParams maskLp = mask.getLayoutParams();
            mask.getLayoutParams().height = length;
            maskLp.width = length;

            name.setMaxWidth(length);
        }
    }

    public void setViewData(AudioBookItem book) {
        ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(), cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // The count tag shows only for positive play counts.
        if (book.getPlayCount() > 0) {
            String readCount = CountFormatter.format(book.getPlayCount());
            countTag.setTextString(readCount);
            countTag.setVisibility(VISIBLE);
        } else {
            countTag.setVisibility(GONE);
        }

        // The title is hidden when it is null or empty.
        if (!TextUtils.isEmpty(book.getTitle())) {
            name.setText(book.getTitle());
            name.setVisibility(VISIBLE);
        } else {
            name.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(book.getDiscountPrice())) {
            // 有折扣时标题只保留一行，为价格留出空间
            String priceCopy = book.getOriginalPrice();
            SpannableString priceSpanStr = new SpannableString(priceCopy);
            StrikethroughSpan priceSs = new StrikethroughSpan();
            // The strikethrough spans the whole original price string, so getOriginalPrice must
            // not return null.
            priceSpanStr.setSpan(priceSs, 0, priceCopy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setMaxLines(1);
            name.setLineSpacing(0f, 1f);
            price.setText(priceSpanStr);
            discount.setText(book.getDiscountPrice());
            price.setVisibility(VISIBLE);
            discount.setVisibility(VISIBLE);
        } else {
            price.setVisibility(GONE);
            discount.setVisibility(GONE);
        }

        StatProxy.bindItemTag(this, book);
    }

    /**
     * currentState is combined with the book's status flags to pick the tag text. Simple mode
     * binds nothing new: cover, count tag and status tag keep their earlier contents, and only the
     * title and prices are hidden.
     */
    public void setBookInfo(AudioBookItem item, boolean isSimpleMode, int currentState) {
        if (isSimpleMode) {
            name.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            discount.setVisibility(View.GONE);
        } else {
            DisplayUtils.TagDrawer.apply(bookTag, FeedStatusFlags.getStatusTextId(item.getStatusFlags(), currentState));
            setViewData(item);
        }
    }

    public View getCoverMask() {
        return mask;
    }

    /**
     * Sends event_feed_exposure with fixed page ids, the current time in milliseconds as text, and
     * the book's stat params as a string. Nothing is sent when the stat params are null.
     */
    public void logExposure(AudioBookItem item) {
        if (item.getStatParams() != null) {
            String statParams = item.getStatParams().toString();
            HashMap<String, String> statParam = new HashMap<>();

            statParam.put("pn", "pn_featured_audio");
            statParam.put("pdid", "pn_featured_audio");
            statParam.put("dis", System.currentTimeMillis() + "");
            statParam.put("stat_params", statParams);
            RDM.stat("event_feed_exposure", statParam, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Sends the same payload as logExposure under event_feed_click. AudioHorizontal3View calls
     * this only when an EventListener was given.
     */
    public void logClick(AudioBookItem item) {
        if (item.getStatParams() != null) {
            String statParams = item.getStatParams().toString();
            HashMap<String, String> statParam = new HashMap<>();

            statParam.put("pn", "pn_featured_audio");
            statParam.put("pdid", "pn_featured_audio");
            statParam.put("dis", System.currentTimeMillis() + "");
            statParam.put("stat_params", statParams);

            RDM.stat("event_feed_click", statParam, ReaderApplication.getApplicationImp());
        }
    }


}

/*
 * Shows one audio book as a horizontal row with cover, title, intro, play count, and category and
 * episode tags. When a discount exists, a struck-through original price appears beside the
 * discount price. The row binds either from an AudioBookItem, through setBookInfo or the
 * ViewDataBinder entry, or from a bookstore card through setAudioModel. setAudioModel fills the
 * same widgets from the card's book info and also sets the summary line, divider and top intro.
 * Child views are looked up once in the constructor and reused on every bind, so a widget that a
 * bind path does not touch keeps what an earlier bind put there.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.card.base.BaseBookCard;
import com.qq.reader.module.bookstore.search.card2.CommonBookCard;
import com.qq.reader.module.feed.subtab.audio.FeedAudioCard;
import com.qq.reader.module.feed.util.FeedStatusFlags;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.RoundTagView;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class AudioHorizontalItemView extends HookLinearLayout implements ViewDataBinder {

    private ImageView cover;
    private TextView name;
    private TextView tag1;
    private TextView tag2;
    private TextView tag3;
    private TextView price;
    private TextView discount;
    private TextView order;
    private TextView intro;
    private View divider;
    private RoundTagView countTag;
    private TextView topIntro;
    private TextView bookTag;

    /**
     * Generic binder entry. It casts to AudioBookItem, so any other StatisticsSource type throws
     * ClassCastException.
     */
    @Override
    public void setViewData(StatisticsSource source) {
        setViewData((AudioBookItem) source);
    }

    public AudioHorizontalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_item_horizontal, this, true);
        initViews();
    }

    private void initViews() {
        cover = findViewById(R.id.cover_iv);
        name = findViewById(R.id.name_tv);
        countTag = findViewById(R.id.count_tv);
        intro = findViewById(R.id.intro_tv);
        tag1 = findViewById(R.id.tag1_tv);
        tag2 = findViewById(R.id.tag2_tv);
        tag3 = findViewById(R.id.tag3_tv);
        discount = findViewById(R.id.discount_tv);
        price = findViewById(R.id.price_tv);
        order = findViewById(R.id.order_tv);
        divider = findViewById(R.id.divider_v);
        topIntro = findViewById(R.id.top_intro_tv);
        bookTag = findViewById(R.id.tv_book_tag);
    }

    /**
     * Binds the book, then draws the status tag. The tag text comes from
     * FeedStatusFlags.getStatusTextId, given the book's status flags and position.
     * AudioVertical3View passes the same pos to all three items.
     */
    public void setBookInfo(AudioBookItem books, int position) {
        setViewData(books);
        DisplayUtils.TagDrawer.apply(bookTag, FeedStatusFlags.getStatusTextId(books.getStatusFlags(), position));
    }

    public void setViewData(AudioBookItem book) {

        name.setText(book.getTitle());
        intro.setText(book.getIntro());
        // The play count tag shows only for positive counts. Zero or a negative count hides it,
        // and CountFormatter produces the shown text.
        if (book.getPlayCount() > 0) {
            String readCount = CountFormatter.format(book.getPlayCount());
            countTag.setTextString(readCount);
            countTag.setVisibility(VISIBLE);
        } else {
            countTag.setVisibility(GONE);
        }

        // Both tags are shown on every bind. tag2 reads as a middle dot, the episode count and the
        // episode character, so 12 episodes gives ·12集.
        tag1.setText(book.getCategoryName());
        tag1.setVisibility(VISIBLE);
        tag2.setText("·" + book.getEpisodeCount() + "集");
        tag2.setVisibility(VISIBLE);
        ImageLoader.getInstance(getContext()).displayImage(book.getCoverUrl(), cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // Only a non-empty discount price shows the price block. In that case getOriginalPrice
        // must return a non-null string, because SpannableString and length() need one.
        if (!TextUtils.isEmpty(book.getDiscountPrice())) {
            // 原价加删除线，与折扣价并列显示
            String priceCopy = book.getOriginalPrice();
            SpannableString priceSpanStr = new SpannableString(priceCopy);
            StrikethroughSpan priceSs = new StrikethroughSpan();
            // The strikethrough covers the whole original price. SPAN_EXCLUSIVE_EXCLUSIVE keeps it
            // from spreading to text inserted at its edges.
            priceSpanStr.setSpan(priceSs, 0, priceCopy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
     * Binds from a bookstore card, and the type checks run in order. A card that matches
     * CommonBookCard takes the first branch even if it also matches a later type. Any other card
     * type leaves the view unchanged.
     */
    public void setAudioModel(BaseBookCard card) {
        if (card instanceof CommonBookCard) {
            name.setText(((CommonBookCard) card).getBookInfo().getTitle());
            ImageLoader.getInstance(getContext()).displayImage(((CommonBookCard) card).getBookInfo().getLink(),
                    cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            intro.setText(((CommonBookCard) card).getBookInfo().getSubtitle());
            // The summary is flattened to one line by removing newlines, so getSummary must not
            // return null.
            order.setText(((CommonBookCard) card).getBookInfo().getSummary().toString().replace("\n", ""));
            order.setVisibility(VISIBLE);
            tag1.setText(((CommonBookCard) card).getBookInfo().getBadge());
            tag1.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(((CommonBookCard) card).getBookInfo().getTag())) {
                tag2.setText("·" + ((CommonBookCard) card).getBookInfo().getTag());
                tag2.setVisibility(VISIBLE);
            } else {
                tag2.setVisibility(GONE);
            }

            // The divider shows for every card except the one at position 0.
            if (((CommonBookCard) card).getPosition() != 0) {
                setDividerVisible(true);
            } else {
                setDividerVisible(false);
            }

            // The top intro line appears only when the card has a model, and shows that model's
            // name.
            if (((CommonBookCard) card).getModel() != null) {
                topIntro.setVisibility(VISIBLE);
                topIntro.setText(((CommonBookCard) card).getModel().getName());
            } else {
                topIntro.setVisibility(GONE);
            }
        } else if (card instanceof FeedAudioCard) {
            // 信息流音频卡片不在此绑定数据
            FeedAudioCard feedCard = (FeedAudioCard) card;
        } else if (card instanceof AudioCard) {
            // Fills the same fields as the CommonBookCard branch. This branch never sets the
            // divider or topIntro, so they keep their earlier state.
            name.setText(((AudioCard) card).getBookInfo().getTitle());
            ImageLoader.getInstance(getContext()).displayImage(((AudioCard) card).getBookInfo().getLink(),
                    cover, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            intro.setText(((AudioCard) card).getBookInfo().getSubtitle());
            order.setText(((AudioCard) card).getBookInfo().getSummary().toString().replace("\n", ""));
            order.setVisibility(VISIBLE);
            tag1.setText(((AudioCard) card).getBookInfo().getBadge());
            tag1.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(((AudioCard) card).getBookInfo().getTag())) {
                tag2.setText("·" + ((AudioCard) card).getBookInfo().getTag());
                tag2.setVisibility(VISIBLE);
            } else {
                tag2.setVisibility(GONE);
            }
        }
    }

    public void setDividerVisible(boolean isShow) {
        divider.setVisibility(isShow ? VISIBLE : GONE);
    }

    public ImageView getCover_iv() {
        return cover;
    }
}

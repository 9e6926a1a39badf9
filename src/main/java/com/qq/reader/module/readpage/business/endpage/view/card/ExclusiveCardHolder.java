/*
 * Fills an exclusive-book card from an ExclusiveCard. bind copies the texts, loads the cover and
 * shows a cover tag when tagIcon gives a nonzero code. It then shows either a price row or a tag
 * row, depending on isPriced. applyColor derives every tint from the single item color and stores
 * that color in the inherited field. onTouch reuses the stored color to lighten the background
 * while the card is pressed. bind must run before applyColor or onTouch, because applyColor reads
 * the card field that bind sets.
 */
package com.qq.reader.module.readpage.business.endpage.view.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.model.CardItem;
import com.qq.reader.module.readpage.business.endpage.view.model.ExclusiveCard;

public class ExclusiveCardHolder extends EndPageCardHolder {

    ImageView quotesView;
    TextView descView;
    TextView titleView;
    TextView authorView;
    LinearLayout priceLayout;
    LinearLayout tagLayout;
    TextView tag1View;
    TextView tag2View;
    TextView tag3View;
    TextView discountPriceView;
    TextView originalPriceView;
    /**
     * Stays null until the first bind.
     */
    ExclusiveCard card = null;
    RelativeLayout cardLayout;
    TextView cardTitleLabel;
    private View coverLayout;
    private ImageView coverView;
    private TextView tagView;
    private ImageView nightMaskView;

    public ExclusiveCardHolder(Context context, View itemView, EndPageAdapter.EndPageItemClickListener listener) {
        super(context, itemView, listener);

        cardLayout = (RelativeLayout) itemView.findViewById(R.id.card_rl);
        // This is the same cardTitle_tv view the base class keeps as cardTitleView, so both fields
        // refer to one view.
        cardTitleLabel = (TextView) itemView.findViewById(R.id.cardTitle_tv);
        // The cover image, tag and night mask are looked up inside this sub-layout, not the whole
        // item view.
        this.coverLayout = itemView.findViewById(R.id.layout_book_cover_with_tag);
        this.coverView = (ImageView) coverLayout.findViewById(R.id.iv_book_cover);
        this.tagView = (TextView) coverLayout.findViewById(R.id.tv_book_tag);
        this.nightMaskView = (ImageView) coverLayout.findViewById(R.id.iv_book_night_mask);
        quotesView = (ImageView) itemView.findViewById(R.id.quotes_iv);
        descView = (TextView) itemView.findViewById(R.id.desc_tv);
        titleView = (TextView) itemView.findViewById(R.id.title_tv);
        authorView = (TextView) itemView.findViewById(R.id.author_tv);
        priceLayout = (LinearLayout) itemView.findViewById(R.id.price_ll);
        tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_ll);
        tag1View = (TextView) itemView.findViewById(R.id.tag1_tv);
        tag2View = (TextView) itemView.findViewById(R.id.tag2_tv);
        tag3View = (TextView) itemView.findViewById(R.id.tag3_tv);
        discountPriceView = (TextView) itemView.findViewById(R.id.discount_price_tv);
        originalPriceView = (TextView) itemView.findViewById(R.id.original_price_tv);
    }

    @Override
    public void bind(CardItem item) {
        super.bind(item);
        // The cast assumes the adapter only binds ExclusiveCard items to this holder; any other
        // CardItem throws ClassCastException here.
        card = (ExclusiveCard) item;
        this.cardTitleLabel.setText(card.getTitle());
        this.descView.setText(card.getDesc());
        this.titleView.setText(card.getHeadline());
        this.authorView.setText(card.getAuthor());

        // The book id is what the image loader is given as the cover source.
        ImageLoader.getInstance(card.getContext()).displayImage(card.getBid(), this.coverView);

        // For example, an exclusive card gives display type 1, so tagIcon returns 16 and the tag
        // is drawn. A card with readState 2 gives type 4, which maps to 0 and hides the tag.
        int tagType = tagIcon(card.getDisplayType());
        if (tagType != 0) {
            this.tagView.setVisibility(View.VISIBLE);
            DisplayUtils.TagDrawer.apply(this.tagView, tagType);
        } else {
            this.tagView.setVisibility(View.GONE);
        }

        AppConfig.ThemeConfig themeConfig = null;
        if (themeConfig.nightMode) {
            nightMaskView.setVisibility(View.VISIBLE);
        } else {
            nightMaskView.setVisibility(View.GONE);
        }

        // The price row and the tag row are exclusive: exactly one of them is visible after bind.
        if (card.isPriced()) {
            this.priceLayout.setVisibility(View.VISIBLE);
            this.tagLayout.setVisibility(View.GONE);

            // The order of checks matters. freeCount 0 wins even over a limited card, a limited
            // card shows its discount price as given, and only then does priceType "1" print a
            // computed rate. If none of these match, the discount view is not set in this bind.
            // With the default freeCount of 100, the rate text would read as 10.
            if (card.getFreeCount() == 0) {
                this.discountPriceView.setText("限免");
            } else if (card.getLimited()) {
                this.discountPriceView.setText(card.getDiscountPrice());
            } else if (card.getPriceType().equals("1")) {
                // Whole discounts print without a fraction: freeCount 80 gives "限时8折", while 85
                // gives "限时8.5折".
                float discount = card.getFreeCount() / 10f;
                if (discount == (int) discount) {
                    this.discountPriceView.setText("限时" + Integer.toString((int) discount) + "折");
                } else {
                    this.discountPriceView.setText("限时" + Float.toString(discount) + "折");
                }
            }
            // setFlags replaces the whole paint flag set, which is why anti-aliasing is switched
            // back on right after the strike-through.
            this.originalPriceView.setText(card.getOriginalPrice());
            this.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            this.originalPriceView.getPaint().setAntiAlias(true);

        } else {
            this.priceLayout.setVisibility(View.GONE);
            this.tagLayout.setVisibility(View.VISIBLE);

            // Each tag view is hidden when its text is null or empty, so missing tags leave no
            // gap. tag2 and the word count get a "·" prefix to separate them from the text before.
            String tag1 = card.getTag1();
            if (TextUtils.isEmpty(tag1)) {
                this.tag1View.setVisibility(View.GONE);
            } else {
                this.tag1View.setVisibility(View.VISIBLE);
                this.tag1View.setText(tag1);
            }

            String tag2 = card.getTag2();
            if (TextUtils.isEmpty(tag2)) {
                this.tag2View.setVisibility(View.GONE);
            } else {
                this.tag2View.setVisibility(View.VISIBLE);
                this.tag2View.setText("·" + tag2);
            }

            String wordCount = card.getWordCount();
            if (TextUtils.isEmpty(wordCount)) {
                this.tag3View.setVisibility(View.GONE);
            } else {
                this.tag3View.setVisibility(View.VISIBLE);
                this.tag3View.setText("·" + wordCount);
            }

        }
        // Colors are applied last, after the visibility of every view has been decided. item and
        // card are the same object here.
        this.applyColor(item.getColor());

        // The card's reported flag makes this send its statistic only once per item, even when the
        // holder rebinds the same item while scrolling.
        card.reportExposure();
    }

    @Override
    public void applyColor(int color) {
        this.color = color;
        // The 0.5-alpha variant is used for every secondary text; the title and headline keep the
        // full color.
        int textColor50 = ColorUtils.applyAlpha(color, 0.5f);

        // The background of card_rl must be a GradientDrawable. It is changed in place, so
        // onTouch's later color changes act on the same drawable.
        GradientDrawable bkg = (GradientDrawable) cardLayout.getBackground();
        bkg.setColor(ColorUtils.applyAlpha(color, 0.04f));
        bkg.setCornerRadius(DisplayUtils.dp2px(4.0F));

        this.cardTitleLabel.setTextColor(color);
        this.descView.setTextColor(textColor50);
        this.titleView.setTextColor(color);
        this.authorView.setTextColor(textColor50);
        this.tag1View.setTextColor(textColor50);
        this.tag2View.setTextColor(textColor50);
        this.tag3View.setTextColor(textColor50);
        this.originalPriceView.setTextColor(textColor50);
        if (!card.isPriced()) {
        }
        // The quote icon from resources is tinted to the card color on every applyColor call.
        Drawable icon = context.getResources().getDrawable(R.drawable.quotes_day);
        Drawable quotes = tintDrawable(icon, ColorStateList.valueOf(color));
        this.quotesView.setImageDrawable(quotes);
        this.coverView.setBackgroundColor(ColorUtils.applyAlpha(color, 0.1f));
    }

    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate gives the wrapped drawable its own state, so the tint does not spread to other
        // users of the same resource drawable.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * DOWN and MOVE lighten the fill to 2%, and UP or CANCEL restores the 4% base set by applyColor. The
     * corner radius is set again each time.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GradientDrawable bkg = (GradientDrawable) cardLayout.getBackground();
            bkg.setColor(ColorUtils.applyAlpha(color, 0.02f));
            bkg.setCornerRadius(DisplayUtils.dp2px(4.0F));
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            GradientDrawable bkg = (GradientDrawable) cardLayout.getBackground();
            bkg.setColor(ColorUtils.applyAlpha(color, 0.04f));
            bkg.setCornerRadius(DisplayUtils.dp2px(4.0F));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            GradientDrawable bkg = (GradientDrawable) cardLayout.getBackground();
            bkg.setColor(ColorUtils.applyAlpha(color, 0.02f));
            bkg.setCornerRadius(DisplayUtils.dp2px(4.0F));
        }

        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;

    }
}

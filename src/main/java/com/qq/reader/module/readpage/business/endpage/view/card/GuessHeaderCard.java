/*
 * Shows one featured book on the end page: card title, description, a cover with an optional
 * corner tag and a night overlay, the book title and author, and then either a limited-time price
 * row or a row of up to three tags. The constructor looks up every view once. bind casts the item
 * to DiscountCard, fills the views, recolors everything through applyColor and reports an
 * exposure. applyColor reads the bound model, so bind must run before it, and onTouch relies on
 * applyColor having installed a GradientDrawable as the card layout's background.
 */
package com.qq.reader.module.readpage.business.endpage.view.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.qq.reader.module.readpage.business.endpage.view.model.DiscountCard;
import com.qq.reader.view.mask.MaskUtils;

public class GuessHeaderCard extends EndPageCardHolder {
    View itemView;
    TextView cardTitleView2;
    RelativeLayout cardLayout;
    ImageView quotesImage;
    TextView descView;

    private View coverContainer;

    private ImageView coverImage;

    private TextView tagView;
    private ImageView nightMaskView;
    TextView bookTitleView;
    TextView authorView;
    LinearLayout priceLayout;
    LinearLayout tagLayout;
    TextView tag1View;
    TextView tag2View;
    TextView tag3View;
    TextView discountPriceView;
    TextView originalPriceView;

    /**
     * Set by bind and read by applyColor, so it stays null until the first bind.
     */
    DiscountCard model;

    public GuessHeaderCard(Context context, View view, EndPageAdapter.EndPageItemClickListener clickListener) {
        super(context, view, clickListener);
        itemView = view;

        cardTitleView2 = view.findViewById(R.id.cardTitle_tv);
        cardLayout = view.findViewById(R.id.card_rl);

        coverContainer = view.findViewById(R.id.layout_book_cover_with_tag);
        coverImage = coverContainer.findViewById(R.id.iv_book_cover);
        tagView = coverContainer.findViewById(R.id.tv_book_tag);
        nightMaskView = coverContainer.findViewById(R.id.iv_book_night_mask);

        quotesImage = view.findViewById(R.id.quotes_iv);
        descView = view.findViewById(R.id.desc_tv);

        bookTitleView = view.findViewById(R.id.title_tv);
        authorView = view.findViewById(R.id.author_tv);

        priceLayout = view.findViewById(R.id.price_ll);
        tagLayout = view.findViewById(R.id.tag_ll);

        tag1View = view.findViewById(R.id.tag1_tv);
        tag2View = view.findViewById(R.id.tag2_tv);
        tag3View = view.findViewById(R.id.tag3_tv);
        discountPriceView = view.findViewById(R.id.discount_price_tv);
        originalPriceView = view.findViewById(R.id.original_price_tv);
    }

    @Override
    public void applyColor(int color) {
        this.color = color;
        // Secondary text (description, author, tags and the struck-through original price) uses
        // the theme color at half alpha, while titles use it at full strength.
        int color2 = ColorUtils.withAlpha(color, 0.5f);

        cardTitleView2.setTextColor(color);
        descView.setTextColor(color2);

        bookTitleView.setTextColor(color);
        authorView.setTextColor(color2);

        tag1View.setTextColor(color2);
        tag2View.setTextColor(color2);
        tag3View.setTextColor(color2);
        originalPriceView.setTextColor(color2);

        if (!model.isLimited()) {
        }

        // 引号
        Drawable quotesDnightrawable = context.getResources().getDrawable(R.drawable.quotes_day);
        // The quote mark always starts from the day drawable and is tinted to the full-strength
        // theme color rather than switching to a per-mode asset.
        Drawable quotesDrawable = tintDrawable(quotesDnightrawable, ColorStateList.valueOf(color));
        quotesImage.setImageDrawable(quotesDrawable);

        // This overrides the transparent background that bind sets just before calling applyColor,
        // so the cover ends at 10% alpha of the theme color.
        coverImage.setBackgroundColor(ColorUtils.withAlpha(color, 0.1f));

        // 整个卡片
        GradientDrawable drawableCard = new GradientDrawable();
        // A new GradientDrawable is built on every call, at 4% alpha with 4 dp corners; onTouch
        // later casts the layout background back to this type.
        drawableCard.setColor(ColorUtils.withAlpha(color, 0.04f));
        drawableCard.setCornerRadius(DisplayUtils.dipToPx(4.0f));
        cardLayout.setBackground(drawableCard);
    }

    /**
     * Throws ClassCastException if the item is not a DiscountCard; CardFactory builds this holder
     * only for view type 2, which getViewType gives to DiscountCard.
     */
    @Override
    public void bind(CardItem item) {
        super.bind(item);
        model = (DiscountCard) item;

        cardTitleView2.setText(model.getTitle());
        descView.setText(model.getDesc());

        bookTitleView.setText(model.getHeadline());
        authorView.setText(model.getAuthor());

        // 封面标签
        int tagType = tagIcon(model.getDisplayType());
        // A result of 0 removes the tag from the layout; any other value is drawn onto the tag
        // view as its style.
        if (tagType != 0) {
            tagView.setVisibility(View.VISIBLE);
            DisplayUtils.TagDrawer.apply(tagView, tagType);
        } else {
            tagView.setVisibility(View.GONE);
        }

        // 封面
        ImageLoader.getInstance(model.getContext()).displayImage(model.getBid(), coverImage);
        MaskUtils.applyNightFilter(coverImage);

        coverImage.setBackgroundColor(Color.parseColor("#00000000"));

        if (AppConfig.ThemeConfig.nightMode) {
            nightMaskView.setVisibility(View.VISIBLE);
        } else {
            nightMaskView.setVisibility(View.GONE);
        }

        // Limited offers show the price row and hide the tags; all other items do the reverse.
        // Both rows are toggled every time, so a recycled holder never shows both.
        if (model.isLimited()) {
            priceLayout.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.GONE);

            // 折扣
            if (model.getDiscountRate() == 0) { // 限免
                // A discount rate of 0 shows the fixed free label instead of any price.
                discountPriceView.setText("限免");
            } else { // 正常折扣价格
                // With the free flag set, the server's discount price text is shown as given.
                if (model.getFreeFlag()) {
                    discountPriceView.setText(model.getDiscountPrice());
                } else {
                    if (model.getPriceType().equals("1")) {
                        // The rate is ten times the displayed discount: 80 gives 8.0, which is
                        // above 1 and is shown through the int cast as 8. A rate of 5 gives 0.5,
                        // which is shown through Float.toString as 0.5. Any other price type shows
                        // the server's discount price text.
                        float discount = model.getDiscountRate()/ 10.0f;
                        if (discount > 1) {
                            discountPriceView.setText("限时" +  Integer.toString((int) discount) + "折");
                        } else {
                            discountPriceView.setText("限时" +  Float.toString(discount) + "折");
                        }
                    } else {
                        discountPriceView.setText(model.getDiscountPrice());
                    }
                }
            }

            // 原价
            originalPriceView.setText(model.getOriginalPrice());
            // setFlags replaces every paint flag, which also drops anti-aliasing, so the next line
            // turns it back on after the strike-through is set.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceView.getPaint().setAntiAlias(true);
        } else {
            priceLayout.setVisibility(View.GONE);
            tagLayout.setVisibility(View.VISIBLE);

            // tags
            if (TextUtils.isEmpty(model.getTag1())) {
                tag1View.setVisibility(View.GONE);
            } else {
                tag1View.setVisibility(View.VISIBLE);
                tag1View.setText(model.getTag1());
            }

            // Only the second and third entries get a leading dot separator; the third slot holds
            // the word count.
            if (TextUtils.isEmpty(model.getTag2())) {
                tag2View.setVisibility(View.GONE);
            } else {
                tag2View.setVisibility(View.VISIBLE);
                tag2View.setText("·" + model.getTag2());
            }

            if (TextUtils.isEmpty(model.getWordCount())) {
                tag3View.setVisibility(View.GONE);
            } else {
                tag3View.setVisibility(View.VISIBLE);
                tag3View.setText("·" + model.getWordCount());
            }
        }

        // Runs after all views are filled and the model is assigned, which applyColor needs for
        // its isLimited check.
        applyColor(item.getColor());

        // Runs on every bind, so rebinding a recycled holder reports the exposure again.
        model.reportExposure();
    }

    /**
     * Wrapping through DrawableCompat lets the tint list apply on older platform versions, and
     * mutate gives the wrapper its own state, so tinting does not change other users of the same
     * resource drawable.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * On press the background fades to 2% alpha, and lift or cancel restores the resting 4%. Returning
     * false leaves the event for click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each branch recolors the existing background in place, so it needs the GradientDrawable
        // that applyColor set; other actions, such as moves, leave the pressed color showing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GradientDrawable drawableCard = (GradientDrawable)cardLayout.getBackground();
            drawableCard.setColor(ColorUtils.withAlpha(color, 0.02f));
            drawableCard.setCornerRadius(DisplayUtils.dipToPx(4.0f));
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
            GradientDrawable drawableCard = (GradientDrawable)cardLayout.getBackground();
            drawableCard.setColor(ColorUtils.withAlpha(color, 0.04f));
            drawableCard.setCornerRadius(DisplayUtils.dipToPx(4.0f));
        }
        return false;
    }
}

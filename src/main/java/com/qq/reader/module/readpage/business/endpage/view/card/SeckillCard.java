/*
 * Shows a flash-sale card with a title, a description and a book cover, tinted from the item's
 * theme color. bind casts the item to FlashSaleCard, fills the views, loads the cover, applies the
 * color and reports an exposure. applyColor stores the color in the inherited field, and onTouch
 * later uses it for the pressed and resting backgrounds.
 */
package com.qq.reader.module.readpage.business.endpage.view.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.model.CardItem;
import com.qq.reader.module.readpage.business.endpage.view.model.FlashSaleCard;
import com.qq.reader.view.mask.MaskUtils;

public class SeckillCard extends EndPageCardHolder {
    LinearLayout cardLayout;
    TextView titleView;
    FlashSaleCard model;

    ImageView coverImage;
    TextView descView;

    public SeckillCard(Context context, View view, EndPageAdapter.EndPageItemClickListener clickListener) {
        super(context, view, clickListener);

        cardLayout = view.findViewById(R.id.card_ll);
        titleView =  view.findViewById(R.id.cardTitle_tv);
        coverImage = view.findViewById(R.id.cover_iv);

        descView = view.findViewById(R.id.desc_tv);
    }

    @Override
    public void bind(CardItem item) {
        super.bind(item);
        // Throws ClassCastException for anything but a FlashSaleCard; CardFactory builds this
        // holder for view type 1, which getViewType gives to FlashSaleCard.
        model = (FlashSaleCard) item;

        titleView.setText(item.getTitle());
        descView.setText(item.getDesc());

        ImageLoader.getInstance(model.getContext()).displayImage(model.getBid(), coverImage);
        MaskUtils.applyNightFilter(coverImage);
        // applyColor here leaves the cover background untouched, so unlike in GuessHeaderCard it
        // stays transparent.
        coverImage.setBackgroundColor(Color.parseColor("#00000000"));

        // Coloring runs after the texts are set and stores the color that onTouch reads.
        applyColor(item.getColor());

        // Runs on every bind, so each rebind reports again.
        model.reportExposure();
    }

    @Override
    public void applyColor(int color) {
        this.color = color;
        // The description uses the theme color at half alpha, and the title uses it at full
        // strength.
        int color2 = ColorUtils.withAlpha(color, 0.5f);
        // Unlike GuessHeaderCard, this recolors the background already on the layout instead of
        // building a new one. The layout's own background must therefore be a GradientDrawable or
        // the cast throws, and any color set here carries into later touch states.
        GradientDrawable drawableCard = (GradientDrawable)cardLayout.getBackground();
        drawableCard.setColor(ColorUtils.withAlpha(color, 0.04f));
        drawableCard.setCornerRadius(DisplayUtils.dipToPx(4.0f));

        titleView.setTextColor(color);
        descView.setTextColor(color2);
    }

    /**
     * Press and move show 2% alpha, and lift or cancel restores 4%. Returning false lets the click
     * listener still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GradientDrawable drawableCard = (GradientDrawable)cardLayout.getBackground();
            drawableCard.setColor(ColorUtils.withAlpha(color, 0.02f));
            drawableCard.setCornerRadius(DisplayUtils.dipToPx(4.0f));
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
            GradientDrawable drawableCard = (GradientDrawable)cardLayout.getBackground();
            drawableCard.setColor(ColorUtils.withAlpha(color, 0.04f));
            drawableCard.setCornerRadius(DisplayUtils.dipToPx(4.0f));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE){
            GradientDrawable drawableCard = (GradientDrawable)cardLayout.getBackground();
            drawableCard.setColor(ColorUtils.withAlpha(color, 0.02f));
            drawableCard.setCornerRadius(DisplayUtils.dipToPx(4.0f));
        }
        return false;
    }
}

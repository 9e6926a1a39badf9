/*
 * Fills one cell of a row of guessed-book cards from a GuessCard. bind sets the texts, the cover
 * and the cover tag. It then pads the root and rounds the background according to the card's left
 * or right alignment, so only the outer corners of an end cell are rounded. The card title is
 * shown only on a visible left-aligned card. applyColor depends on the card field that bind sets.
 */
package com.qq.reader.module.readpage.business.endpage.view.card;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.model.CardItem;
import com.qq.reader.module.readpage.business.endpage.view.model.GuessCard;

public class GuessCardHolder extends EndPageCardHolder {
    private RelativeLayout container;
    private TextView cardTitleText;
    private TextView titleView;
    private View coverLayout;
    private ImageView coverView;
    private TextView tagView;
    private ImageView nightMaskView;
    private TextView descView;
    private TextView percentView;
    GuessCard card;

    public GuessCardHolder(Context context, View itemView, EndPageAdapter.EndPageItemClickListener listener) {
        super(context, itemView, listener);

        container = (RelativeLayout) itemView.findViewById(R.id.container_rl);
        cardTitleText = (TextView) itemView.findViewById(R.id.cardTitle_tv);
        titleView = (TextView) itemView.findViewById(R.id.title_tv);
        this.coverLayout = itemView.findViewById(R.id.layout_book_cover_with_tag);
        this.coverView = (ImageView) coverLayout.findViewById(R.id.iv_book_cover);
        this.tagView = (TextView) coverLayout.findViewById(R.id.tv_book_tag);
        this.nightMaskView = (ImageView) coverLayout.findViewById(R.id.iv_book_night_mask);
        descView = (TextView) itemView.findViewById(R.id.desc_tv);
        percentView = (TextView) itemView.findViewById(R.id.percent_tv);

    }

    @Override
    public void bind(CardItem item) {
        super.bind(item);
        card = (GuessCard) item;
        cardTitleText.setText(card.getTitle());
        // INVISIBLE rather than GONE keeps the title's space in every cell; the title is made
        // visible again below only for a left cell.
        cardTitleText.setVisibility(View.INVISIBLE);
        descView.setText(card.getDesc());
        titleView.setText(card.getHeadline());

        int tagType = tagIcon(card.getDisplayType());
        if (tagType != 0) {
            this.tagView.setVisibility(View.VISIBLE);
            DisplayUtils.TagDrawer.apply(this.tagView, tagType);
        } else {
            this.tagView.setVisibility(View.GONE);
        }

        // This must stay after the cast above, because applyColor reads the alignment flags from
        // card.
        this.applyColor(card.getColor());

        ImageLoader.getInstance(card.getContext()).displayImage(card.getBid(), this.coverView);

        AppConfig.ThemeConfig themeConfig = null;

        if (themeConfig.nightMode) {
            nightMaskView.setVisibility(View.VISIBLE);
        } else {
            nightMaskView.setVisibility(View.GONE);
        }

        // Padding is reset first because holders are recycled. A holder that last showed a left or
        // right card would otherwise keep its 20dp inset.
        rootView.setPadding(0, 0, 0, 0);
        // If both alignment flags are set, the left case wins.
        if (card.isAlignLeft()) {
            rootView.setPadding(DisplayUtils.dp2px(20.0F), 0, 0, 0);

            if (card.isVisible()) {
                this.cardTitleText.setVisibility(View.VISIBLE);
            }
        } else if (card.isAlignRight()) {
            rootView.setPadding(0, 0, DisplayUtils.dp2px(20.0F), 0);
        }

        card.reportExposure();
    }

    @Override
    public void applyColor(int color) {
        this.color = color;
        int textColor5 = ColorUtils.applyAlpha(color, 0.5f);

        // A new drawable is built on every call instead of changing the layout's own background,
        // so no drawable state is shared between cells.
        GradientDrawable bkg = new GradientDrawable();
        bkg.setColor(ColorUtils.applyAlpha(color, 0.04f));
        if (card.isAlignLeft()) {
            // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. A left cell rounds its two left corners by 4dp, a right cell its two
            // right corners, and a middle cell none.
            bkg.setCornerRadii(new float[]{DisplayUtils.dp2px(4.0F), DisplayUtils.dp2px(4.0F), 0, 0, 0, 0, DisplayUtils.dp2px(4.0F), DisplayUtils.dp2px(4.0F)});
        } else if (card.isAlignRight()) {
            bkg.setCornerRadii(new float[]{0, 0, DisplayUtils.dp2px(4.0F), DisplayUtils.dp2px(4.0F), DisplayUtils.dp2px(4.0F), DisplayUtils.dp2px(4.0F), 0, 0});
        } else {
            bkg.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        }
        container.setBackground(bkg);
        this.cardTitleText.setTextColor(color);
        this.titleView.setTextColor(color);
        this.descView.setTextColor(textColor5);
        this.percentView.setTextColor(textColor5);
        this.coverView.setBackgroundColor(ColorUtils.applyAlpha(color, 0.1f));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No pressed-state feedback here. Returning false still lets the click through.
        return false;
    }
}

/*
 * Book row with a name and a praise button, inflated from a fixed layout and filled from a
 * PraiseItem. Every constructor chains to the three-argument one, which inflates the layout into
 * this view and caches the four child views, so setViewData works on any instance. setViewData
 * switches the hot badge and the praised or unpraised style, then tags the view with the item.
 * getLlPraise exposes the praise layout so callers can attach their own handling.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

public class CollectPraiseView extends HookRelativeLayout implements ViewDataBinder {
    private TextView bookNameView;
    private LinearLayout praiseLayout;
    private TextView praiseTextView;
    private ImageView praiseIcon;

    @Override
    public void setViewData(StatisticsSource source) {
        // Casts to PraiseItem, so any other StatisticsSource throws ClassCastException.
        setViewData((PraiseItem) source);
    }

    public CollectPraiseView(Context context) {
        this(context, null);
    }

    public CollectPraiseView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CollectPraiseView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // attachToRoot is true, so the layout's children become children of this view before
        // initViews looks them up.
        LayoutInflater.from(context).inflate(R.layout.localcollectcard_0_item, this, true);
        initViews();
    }

    private void initViews() {
        bookNameView = (TextView) ViewHolderUtils.findCachedView(this, R.id.book_name);
        praiseLayout = (LinearLayout) ViewHolderUtils.findCachedView(this, R.id.book_parise);
        praiseTextView = (TextView) ViewHolderUtils.findCachedView(this, R.id.book_parise_txt);
        praiseIcon = (ImageView) ViewHolderUtils.findCachedView(this, R.id.book_parise_img);
    }

    public LinearLayout getLlPraise() {
        return praiseLayout;
    }

    public void setViewData(PraiseItem praiseItem) {
        // A null item changes no child views; only the statistics tag is bound, with null.
        if (praiseItem == null) {
            StatProxy.bindItemTag(this, praiseItem);
            return;
        }
        // The hot icon sits at the right end of the name, and the else branch clears it so a
        // reused view does not keep an old badge.
        if (praiseItem.isHot()) {
            bookNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable
                    (getContext(), R.drawable.localstore_icon_hot), null);
        } else {
            bookNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        bookNameView.setText(praiseItem.getBookName());
        // An empty or null praise text leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(praiseItem.getPraiseText())) {
            praiseTextView.setText(praiseItem.getPraiseText());
        }
        // Icon, background and text colour change together, so the praised and unpraised states
        // each get their own complete set.
        if (praiseItem.isPraised()) {
            praiseIcon.setImageResource(R.drawable.collect_parise_press);
            praiseLayout.setBackgroundResource(R.drawable.round_blue_pressed_shape);
            praiseTextView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(R.color.textcolor_white));
        } else {
            praiseIcon.setImageResource(R.drawable.collect_parise_normal);
            praiseLayout.setBackgroundResource(R.drawable.round_stroke_blue_normal_shape);
            praiseTextView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(R.color.text_color_c301));
        }
        StatProxy.bindItemTag(this, praiseItem);
    }

    /**
     * Statistics card for one book: the constructor's string is passed to StatCard together with
     * "bid". The other fields keep Java defaults (null, false) until their setters run.
     */
    public static class PraiseItem extends StatCard {
        private String bookName;
        private boolean hot;
        private boolean praised;
        private String praiseText;

        public PraiseItem(String str) {
            super(str, "bid");
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String str) {
            bookName = str;
        }

        public boolean isHot() {
            return hot;
        }

        public void setHot(boolean z) {
            hot = z;
        }

        public boolean isPraised() {
            return praised;
        }

        public void setPraised(boolean z) {
            praised = z;
        }

        public String getPraiseText() {
            return praiseText;
        }

        public void setPraiseText(String str) {
            praiseText = str;
        }
    }
}

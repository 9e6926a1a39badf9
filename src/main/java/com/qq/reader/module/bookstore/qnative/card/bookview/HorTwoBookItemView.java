/*
 * Pair of right-cover book items shown side by side. Each slot is bound separately from a CardBean
 * that must be an ExtendedCard. A null model makes a slot invisible but keeps its space. One
 * shared listener can receive clicks from both slots by index.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.model.CardBean;
import com.qq.reader.module.bookstore.qnative.card.model.ExtendedCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class HorTwoBookItemView extends HookLinearLayout {
    /**
     * Both slots are found once in the constructor, so the layout must hold two
     * HorBookItemRightCoverView children with these ids.
     */
    HorBookItemRightCoverView firstBookView;
    HorBookItemRightCoverView secondBookView;

    public HorTwoBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_2hor_book, this, true);
        firstBookView = (HorBookItemRightCoverView) findViewById(R.id.section_1);
        secondBookView = (HorBookItemRightCoverView) findViewById(R.id.section_2);
    }

    public void setFirstBookData(CardBean model) {
        // Hidden first and shown again only for a non-null model, so a null clears the slot
        // without removing it from the layout.
        firstBookView.setVisibility(View.INVISIBLE);
        if (model != null) {
            firstBookView.setVisibility(View.VISIBLE);
            ExtendedCard firstBook = (ExtendedCard) model;
            firstBookView.setViewData(firstBook);
        }
    }

    public void setSecondBookData(CardBean model) {
        secondBookView.setVisibility(View.INVISIBLE);
        if (model != null) {
            secondBookView.setVisibility(View.VISIBLE);
            ExtendedCard secondBook = (ExtendedCard) model;
            secondBookView.setViewData(secondBook);
        }
    }

    /**
     * Index 0 is the first slot and 1 the second. A null listener leaves any existing click
     * handlers in place.
     */
    public void setOnBookClickListener(final BookClickListener bookClickListener) {
        if (bookClickListener != null) {
            setFirstClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookClickListener.onBookClick(0, v);
                    StatProxy.onClick(v);
                }
            });

            setSecondClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookClickListener.onBookClick(1, v);
                    StatProxy.onClick(v);
                }
            });
        }
    }

    /**
     * Can also be called directly to set one slot's handler; null is ignored.
     */
    public void setFirstClickListener(OnClickListener listener) {
        if (listener != null) {
            firstBookView.setOnClickListener(listener);
        }
    }

    public void setSecondClickListener(OnClickListener listener) {
        if (listener != null) {
            secondBookView.setOnClickListener(listener);
        }
    }

    public interface BookClickListener {
        void onBookClick(int index, View view);
    }
}

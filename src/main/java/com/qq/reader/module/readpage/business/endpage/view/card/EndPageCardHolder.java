/*
 * Base view holder for the cards on the reading end page. The constructor gives the card title a
 * shared typeface and registers the holder as both the click and the touch listener on the root
 * view. Subclasses fill their views in bind after calling super.bind, which stores the item.
 * onClick later passes that stored item, the view and the holder position to the adapter's
 * listener, then records a click statistic.
 */
package com.qq.reader.module.readpage.business.endpage.view.card;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.readpage.business.endpage.view.EndPageAdapter;
import com.qq.reader.module.readpage.business.endpage.view.model.CardItem;
import com.qq.reader.statistics.StatProxy;

public abstract class EndPageCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
    public Context context;
    public int color;
    protected View rootView;
    private CardItem item;
    private EndPageAdapter.EndPageItemClickListener clickListener;
    protected TextView cardTitleView;
    private Typeface typeface;

    public EndPageCardHolder(Context context, View itemView, EndPageAdapter.EndPageItemClickListener listener) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;

        // The title view is only touched when a typeface is found, but in that case every layout
        // given to a subclass must contain cardTitle_tv.
        this.typeface = DisplayUtils.getTypeface("99", true);
        this.cardTitleView = (TextView) itemView.findViewById(R.id.cardTitle_tv);
        if (this.typeface != null) {
            this.cardTitleView.setTypeface(typeface);
        }

        clickListener = listener;
        this.rootView.setOnClickListener(this);
        this.rootView.setOnTouchListener(this);
    }

    /**
     * Subclasses must call this first: until it runs, item stays null and a click would hand null
     * to the listener.
     */
    public void bind(CardItem item) {
        this.item = item;
    }

    public void applyColor(int color) {
    }

    @Override
    public void onClick(View view) {
        clickListener.onItemClick(view, getPosition(), item);
        StatProxy.onClick(view);
    }

    // 按展示类型取封面角标，0 表示不显示
    protected int tagIcon(int type) {
        // Only display types 1, 2, 3 and 5 get a nonzero code. Type 4, which the card models
        // return for readState 2, falls to the default, so its tag is hidden.
        int result = 0;
        switch (type) {
            case 1:
                result = 16;
                break;

            case 2:
                result = 10;
                break;

            case 3:
                result = 12;
                break;

            case 5:
                result = 11;
                break;

            default:
                result = 0;
        }

        return result;
    }
}

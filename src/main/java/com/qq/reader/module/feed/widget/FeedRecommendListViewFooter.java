package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * List footer for the feed that adds an empty-state view and a clickable no-more-data state.
 */
public class FeedRecommendListViewFooter extends XListViewFooter {

    FrameLayout footerView;
    private View emptyView;
    private View.OnClickListener noMoreListener;

    public FeedRecommendListViewFooter(Context context) {
        super(context);
    }

    /**
     * Each call first resets the divider, content visibility and hint colour, so a state never
     * inherits the styling of the previous one.
     */
    @Override
    public void setState(int state) {
        dividerView.setVisibility(View.GONE);

        contentView.setVisibility(View.VISIBLE);
        hintView.setTextColor(normalTextColor);

        // State 5 swaps the content for the empty view. Every other state hides the empty view.
        if (state == 5) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            if (state == 3) {
                progressBar.setVisibility(View.GONE);
                contentView.setVisibility(VISIBLE);
                hintView.setText(R.string.findpage_xlistview_footer_nodata);
                hintView.setVisibility(View.VISIBLE);
                contentView.setBackgroundResource(R.drawable.findpage_simple_card_bg_selector);
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                dividerView.setVisibility(View.GONE);
                // The no-more listener is attached only here and never removed. Setting it after
                // state 3 has no effect until state 3 is set again.
                if (footerView != null && noMoreListener != null) {
                    footerView.setOnClickListener(noMoreListener);
                }
            } else if (state == 0) {
                hintView.setVisibility(View.INVISIBLE);
                contentView.setVisibility(android.view.View.INVISIBLE);
                hintView.setText(R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.INVISIBLE);

            } else {
                hintView.setVisibility(View.VISIBLE);
                contentView.setVisibility(android.view.View.VISIBLE);
                hintView.setText(R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        currentState = state;
    }

    @Override
    protected void initView(Context context) {
        footerContext = context;
        footerView = (FrameLayout) LayoutInflater.from(footerContext)
                .inflate(R.layout.findpage_xlistview_footer, null);
        // The inflated layout must be added before the divider and empty view are looked up on
        // this view, not on footerView.
        addView(footerView);

        contentView = footerView.findViewById(R.id.xlistview_footer_content);
        progressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        dividerView = findViewById(R.id.xlistview_footer_divider);
        emptyView = findViewById(R.id.xlistview_emptyview);
    }

    public void setNoMoreOnclickListener(View.OnClickListener onclick) {
        this.noMoreListener = onclick;
    }

    public String getText() {
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.findpage_xlistview_footer_nodata);
    }
}

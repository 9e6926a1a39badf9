/*
 * Footer for the feed list that redraws itself for each state. State 0 shows an invisible loading
 * placeholder. State 3 shows the no-more-data hint with an optional click listener. State 5 shows
 * the empty view. Any other state shows a spinner with loading text. initView inflates the footer
 * layout and fills the inherited view fields that setState uses, so it must have run before
 * setState. mState remembers the previous state so that leaving state 3 can detach the click
 * listener.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

public class FeedRecommendListViewFooter extends XListViewFooter {

    FrameLayout footerView;
    private View emptyView;
    private View.OnClickListener noMoreListener;

    public FeedRecommendListViewFooter(Context context) {
        super(context);
    }

    @Override
    public void setState(int state) {
        // Each call first resets the divider, the content visibility and the hint color, so the
        // branches below only change what differs.
        mDividerView.setVisibility(View.GONE);

        mContentView.setVisibility(View.VISIBLE);
        mHintView.setTextColor(mNormalTextColor);
        // Example: moving from state 3 to state 1 removes the listener and makes the footer
        // non-clickable. Setting state 3 again keeps it.
        if (mState == 3 && state != 3 && footerView != null) {
            footerView.setOnClickListener(null);
            footerView.setClickable(false);
        }

        // The empty view replaces the content entirely, and the branches below hide it again.
        if (state == 5) {
            mContentView.setVisibility(View.GONE);
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            if (state == 3) {
                mProgressBar.setVisibility(View.GONE);
                mContentView.setVisibility(VISIBLE);
                mHintView.setText(R.string.findpage_xlistview_footer_nodata);
                mHintView.setVisibility(View.VISIBLE);
                mContentView.setBackgroundResource(R.drawable.findpage_simple_card_bg_selector);
                mHintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                mDividerView.setVisibility(View.GONE);
                // The no-more listener is attached only here and removed when leaving state 3. Setting it after
                // state 3 has no effect until state 3 is set again.
                if (footerView != null && noMoreListener != null) {
                    footerView.setOnClickListener(noMoreListener);
                }
            } else if (state == 0) {
                mHintView.setVisibility(View.INVISIBLE);
                mContentView.setVisibility(android.view.View.INVISIBLE);
                mHintView.setText(R.string.xlistview_header_hint_loading);
                mProgressBar.setVisibility(View.INVISIBLE);

            } else {
                mHintView.setVisibility(View.VISIBLE);
                mContentView.setVisibility(android.view.View.VISIBLE);
                mHintView.setText(R.string.xlistview_header_hint_loading);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        // Recorded last, so the check above compares against the previous state.
        mState = state;
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        footerView = (FrameLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.findpage_xlistview_footer, null);
        addView(footerView);

        mContentView = footerView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        // The divider and empty view are looked up from this view rather than from footerView.
        mDividerView = findViewById(R.id.xlistview_footer_divider);
        emptyView = findViewById(R.id.xlistview_emptyview);
    }

    public void setNoMoreOnclickListener(View.OnClickListener onclick) {
        this.noMoreListener = onclick;
    }

    /**
     * Returns the no-data string from application resources whatever the current state.
     */
    public String getText() {
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.findpage_xlistview_footer_nodata);
    }
}

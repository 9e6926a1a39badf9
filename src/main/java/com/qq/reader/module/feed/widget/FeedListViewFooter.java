/*
 * A load-more footer that inflates its own layout with an extra empty view alongside the usual
 * content, progress bar and hint. setState turns a state code into the visibility of these views
 * and the hint's text and colour. State 5 shows only the empty view, state 3 hides everything,
 * state 4 shows an error hint without progress, and any other value shows the loading hint with
 * progress.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * Footer with an extra empty view. setState does not call super, so it assigns mState itself.
 */
public class FeedListViewFooter extends XListViewFooter {

    private View emptyView;

    public FeedListViewFooter(Context context) {
        super(context);
    }

    @Override
    public void setState(int state) {
        // The colour goes back to normal on every call, so only state 4 leaves the failure colour
        // in place.
        mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        if (state == 5) {
            mContentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            if (state == 3) {
                mContentView.setVisibility(View.GONE);
            } else if (state == 4) {
                mContentView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mHintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                mHintView.setText(R.string.xlistview_footer_hint_errordata);
                mHintView.setVisibility(View.VISIBLE);
            } else {
                mContentView.setVisibility(View.VISIBLE);
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText(R.string.xlistview_header_hint_loading);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        mState = state;
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        // Inflated with no root, so the layout's root params are dropped and addView uses default
        // params.
        View moreView = LayoutInflater.from(mContext).inflate(R.layout.feedlistview_footer,
                null);
        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView
                .findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }
}

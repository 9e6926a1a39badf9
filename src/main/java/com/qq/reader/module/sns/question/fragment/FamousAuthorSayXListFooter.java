/*
 * Shows a list footer that switches between a loading spinner, a hint for no more data or a load
 * error, and an empty-page view, based on an integer state. initView inflates the footer's own
 * layout and stores the content, progress, hint and empty views in fields. setState then shows or
 * hides those views, so initView must have run before the first setState call.
 */
package com.qq.reader.module.sns.question.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

public class FamousAuthorSayXListFooter extends XListViewFooter {

    /**
     * Set only in initView, and shown only for state 5. It is hidden for every other state.
     */
    private EmptyView emptyView;

    public FamousAuthorSayXListFooter(Context context) {
        super(context);
    }

    @Override
    public void setState(int state) {
        // The hint color goes back to normal on every call, so the fail color set for state 4 does
        // not carry over into a later state.
        mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));

        // State 5 hides the whole content row and shows the empty view with the empty-page text in
        // its place.
        if (state == 5) {
            mContentView.setVisibility(View.GONE);
            emptyView.setContentText(mContext.getString(R.string.empty_page_title_content_title));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            if (state == 3) {
                mContentView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mHintView.setText(R.string.xlistview_footer_hint_nonedata);
                mHintView.setVisibility(View.VISIBLE);
            } else if (state == 4) {
                mContentView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mHintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                mHintView.setText(R.string.xlistview_footer_hint_errordata);
                mHintView.setVisibility(View.VISIBLE);
            } else if (state == 1) {
                // State 1 hides the content row, and the empty view stays hidden too, so the
                // footer shows nothing.
                mContentView.setVisibility(GONE);
            } else {
                // Any other state, such as 0 or 2, shows the spinner with the loading hint.
                mContentView.setVisibility(View.VISIBLE);
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText(R.string.xlistview_header_hint_loading);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        // The state is recorded only after the views have been updated.
        this.mState = state;
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        // Inflated with no parent, then attached to this footer by the addView call below.
        View moreView = LayoutInflater.from(mContext).inflate(R.layout.famousauthorsayxlistview_footer, null);
        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = (EmptyView) moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }


}

package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * Footer with an extra empty view. setState does not call super, so it assigns this.state itself.
 */
public class FeedListViewFooter extends XListViewFooter {

    private View emptyView;

    public FeedListViewFooter(Context context) {
        super(context);
    }

    @Override
    public void setState(int state) {
        // Resets the normal color every time, so the failure color from state 4 does not carry
        // over to later states.
        hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        // State 5 shows only the empty view. State 3 hides the content. State 4 shows the error
        // text in the failure color without progress. Any other value shows the loading hint.
        if (state == 5) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            if (state == 3) {
                contentView.setVisibility(View.GONE);
            } else if (state == 4) {
                contentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
                hintView.setText(R.string.xlistview_footer_hint_errordata);
                hintView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(R.string.xlistview_header_hint_loading);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        this.state = state;
    }

    @Override
    protected void initViews(Context context) {
        this.context = context;
        View moreView = LayoutInflater.from(this.context).inflate(R.layout.feedlistview_footer,
                null);
        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView
                .findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }
}

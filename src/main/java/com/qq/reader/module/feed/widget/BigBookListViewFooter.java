package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * Footer that shows the loading hint text from construction on.
 */
public class BigBookListViewFooter extends XListViewFooter{

    public BigBookListViewFooter(Context context) {
        super(context);
        mHintView.setText(R.string.xlistview_header_hint_loading);
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        // Applied after super.setState. State 3 also hides mNoneDataView. State 0 restores the
        // content, the hint, the loading text and the progress bar.
        if (state == 3) {
            mNoneDataView.setVisibility(View.GONE);
        } else if (state == 0) {
            mContentView.setVisibility(View.VISIBLE);
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_header_hint_loading);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

}

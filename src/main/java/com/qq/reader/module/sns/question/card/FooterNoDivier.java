package com.qq.reader.module.sns.question.card;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * setState treats 3, 4 and 5 specially and handles any other value as loading. Here 8 is View.GONE
 * and 0 is View.VISIBLE.
 */
public class FooterNoDivier extends XListViewFooter {
    public FooterNoDivier(Context paramContext) {
        super(paramContext);
    }

    public FooterNoDivier(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    public void setState(int paramInt) {
        // The views are reset to the defaults first, so each branch only sets what differs from
        // them.
        this.mNoneDataView.setVisibility(8);
        this.mContentView.setVisibility(0);
        this.mHintView.setTextColor(this.mNormalTextColor);
        if (paramInt == 3) {
            this.mProgressBar.setVisibility(8);
            this.mHintView.setText(R.string.xlistview_footer_hint_nonedata);
            this.mHintView.setVisibility(0);
            this.mNoneDataView.setVisibility(0);
        } else if (paramInt == 4) {
            this.mProgressBar.setVisibility(8);
            this.mHintView.setTextColor(this.mErrorTextColor);
            this.mHintView.setText(R.string.xlistview_footer_hint_errordata);
            this.mHintView.setVisibility(0);
        } else if (paramInt == 5) {
            // State 5 hides the whole content view, leaving the footer blank.
            this.mContentView.setVisibility(8);
            this.mProgressBar.setVisibility(8);
            this.mHintView.setVisibility(8);
        } else {
            this.mHintView.setVisibility(0);
            this.mHintView.setText(R.string.xlistview_header_hint_loading);
            this.mProgressBar.setVisibility(0);
        }
        this.mState = paramInt;
    }
}

/*
 * Footer for pull-up lists that reuses the XListViewFooter views and switches them between a
 * none-data, error, hidden or loading look from a single state code.
 */
package com.qq.reader.module.sns.question.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * setState treats 3, 4 and 5 specially and handles any other value as loading.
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
        // Reset the shared views to a baseline on every call, so that the error color of state 4
        // or the none-data view of state 3 does not carry over into a later state.
        this.mNoneDataView.setVisibility(View.GONE);
        this.mContentView.setVisibility(View.VISIBLE);
        this.mHintView.setTextColor(this.mNormalTextColor);
        if (paramInt == 3) {
            this.mProgressBar.setVisibility(View.GONE);
            this.mHintView.setText(R.string.xlistview_footer_hint_nonedata);
            this.mHintView.setVisibility(View.VISIBLE);
            this.mNoneDataView.setVisibility(View.VISIBLE);
        } else if (paramInt == 4) {
            this.mProgressBar.setVisibility(View.GONE);
            this.mHintView.setTextColor(this.mErrorTextColor);
            this.mHintView.setText(R.string.xlistview_footer_hint_errordata);
            this.mHintView.setVisibility(View.VISIBLE);
        } else if (paramInt == 5) {
            // Hides the whole content view, so the footer shows nothing.
            this.mContentView.setVisibility(View.GONE);
            this.mProgressBar.setVisibility(View.GONE);
            this.mHintView.setVisibility(View.GONE);
        } else {
            // Any other code, negatives included, shows the spinner and a loading hint taken from
            // the header's string resource.
            this.mHintView.setVisibility(View.VISIBLE);
            this.mHintView.setText(R.string.xlistview_header_hint_loading);
            this.mProgressBar.setVisibility(View.VISIBLE);
        }
        // The code is stored only after the views are updated, whatever its value.
        this.mState = paramInt;
    }
}

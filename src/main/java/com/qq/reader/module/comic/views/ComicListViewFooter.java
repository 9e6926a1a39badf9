/*
 * Footer for a pull-up comic list that shows a hint text and progress bar according to the state
 * code. It shows a no-data hint for state 3, an error hint in the fail color for state 4, nothing
 * for state 5, and a loading hint with a spinner for any other value.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

public class ComicListViewFooter extends XListViewFooter {

	public ComicListViewFooter(Context context) {
		super(context);
	}

	@Override
	public void setState(int state) {
		// These defaults are reset on every call, so settings from an earlier state, such as the
		// fail color of state 4, do not carry over.
		mDividerView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
		mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
		setBackgroundColor(getResources().getColor(R.color.concept_card_bg));
		if(state == 3)
		{
		    setBackgroundColor(getResources().getColor(R.color.concept_card_bg));
		    mProgressBar.setVisibility(View.GONE);
		    mHintView.setText(R.string.xlistview_footer_hint_nonedata);
			mHintView.setVisibility(View.VISIBLE);
			mDividerView.setVisibility(View.GONE);
		}
		else if(state == 4)
		{
			mProgressBar.setVisibility(View.GONE);
			mHintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
			mHintView.setText(R.string.xlistview_footer_hint_errordata);
			mHintView.setVisibility(View.VISIBLE);
		}
		else if (state == 5) {
            // State 5 hides the whole content area along with its children, while every other
            // state keeps it visible.
            mContentView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mHintView.setVisibility(View.GONE);
        }
		else
		{
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.xlistview_header_hint_loading);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		mState = state;
	}
}

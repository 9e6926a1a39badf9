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
		// Defaults are reset on every call before the per-state changes, so nothing set for an
		// earlier state carries over.
		lineView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
		footerRoot.setBackgroundColor(getResources().getColor(R.color.concept_card_bg));
		// State 3 shows the no-data hint, 4 shows the error hint in the fail colour, 5 hides the
		// content, and every other state shows the loading hint with progress.
		if(state == 3)
		{
		    footerRoot.setBackgroundColor(getResources().getColor(R.color.concept_card_bg));
		    progressView.setVisibility(View.GONE);
		    hintView.setText(R.string.xlistview_footer_hint_nonedata);
			hintView.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.GONE);
		}
		else if(state == 4)
		{
			progressView.setVisibility(View.GONE);
			hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
			hintView.setText(R.string.xlistview_footer_hint_errordata);
			hintView.setVisibility(View.VISIBLE);
		}
		else if (state == 5) {
            contentView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
		else
		{
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_header_hint_loading);
			progressView.setVisibility(View.VISIBLE);
		}
		// The new state is recorded after the views are updated.
		currentState = state;
	}
}

/*
 * Footer for reply lists that uses its own layout with an extra empty view. initView inflates that
 * layout and keeps the content, progress, hint and empty views. setState then shows one of them
 * per state code and records the code in mState.
 */
package com.qq.reader.module.sns.reply.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

public class ReplyXListFooter extends XListViewFooter
{
	private View emptyView;
	public ReplyXListFooter(Context context)
	{
		super(context);
	}
	@Override
	public void setState(int state)
	{
		// Sets the normal hint colour first; only the error branch changes it.
		mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
		// State 5 shows only the empty view. State 3 shows the no-more-data hint, 6 hides the
		// content, 4 shows the error hint in the fail colour, and any other code shows the
		// progress bar with the loading hint.
		if (state == 5)
		{
			mContentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
			if (state == 3)
			{
				mContentView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
				mHintView.setText(R.string.xlistview_footer_hint_nonedata);
				mHintView.setVisibility(View.VISIBLE);
				
			}
			else if (state == 6)
			{
				mContentView.setVisibility(View.GONE);
			}
			else if (state == 4)
			{
				mContentView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mHintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
				mHintView.setText(R.string.xlistview_footer_hint_errordata);
				mHintView.setVisibility(View.VISIBLE);
				
			}
			else
			{
				mContentView.setVisibility(View.VISIBLE);
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
				mHintView.setText(R.string.xlistview_header_hint_loading);
				mProgressBar.setVisibility(View.VISIBLE);
				
			}
		}
		// The state is recorded only after the views have been updated.
		this.mState = state;

	}
	@Override
	protected void initView(Context context)
	{
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The layout is inflated without a parent and then added, so its root layout parameters
		// from the XML are not applied.
		View moreView = inflater.inflate(R.layout.reply_xlistview_footer, null);
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		// emptyView has no field initializer, so the value set here stays even if this method runs
		// during the superclass constructor.
		emptyView = moreView.findViewById(R.id.xlistview_emptyview);
		addView(moreView);
	}
}

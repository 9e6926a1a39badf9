/*
 * Feed-list footer that maps states to visibility. State 5 shows an empty view in place of the
 * content row, 3 shows a no-more-data hint, 4 shows a failure hint in the failure colour, and 6
 * hides the content row. Any other value shows the loading hint with a spinner. initView inflates
 * the layout and caches the views that setState toggles.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * 用于M粉丝论坛，feed流界面的列表底部总布局
 *
 */
public class FansclubFeedXListFooter extends XListViewFooter {

    private View emptyView;
    public FansclubFeedXListFooter(Context context){
        super(context);
    }

    /**
     * 刷新底部的状态
     */
    @Override
    public void setState(int state){

        // The colour reset runs before every branch, so states 5 and 6 leave the hint in the
        // normal colour rather than a leftover failure colour.
        mHintView.setTextColor(getResources().getColor(
                R.color.listview_footer_normal_color));
        if(state == 5){
            // 隐藏底部内容，显示空白view
            mContentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
        	// Every state except 5 hides the empty view before deciding what the content row
        	// shows.
        	emptyView.setVisibility(View.GONE);
        	if(state == 3) {
        		mContentView.setVisibility(View.VISIBLE);
        		mProgressBar.setVisibility(View.GONE);
                mHintView.setTextColor(getResources().getColor(
                        R.color.listview_footer_normal_color));
				mHintView.setText(R.string.xlistview_footer_hint_nonedata);
				mHintView.setVisibility(View.VISIBLE);
		    } else if(state == 6) {
				mContentView.setVisibility(View.GONE);
			}else if(state == 4) {
		        mContentView.setVisibility(View.VISIBLE);
		        mProgressBar.setVisibility(View.GONE);
		        mHintView.setTextColor(getResources().getColor(
		                R.color.listview_footer_fail_color));
				mHintView.setText(R.string.xlistview_footer_hint_errordata);
				mHintView.setVisibility(View.VISIBLE);
			}else { // 其他状态显示加载中
		        mContentView.setVisibility(View.VISIBLE);
		        mHintView.setVisibility(View.VISIBLE);
                mHintView.setTextColor(getResources().getColor(
                        R.color.listview_footer_normal_color));
				mHintView.setText(R.string.xlistview_header_hint_loading);
		        mProgressBar.setVisibility(View.VISIBLE);
			}
        }
        this.mState = state;
    }

    @Override
    protected void initView(Context mContext){

        this.mContext = mContext;
        // The lookups run on the detached inflated view, so their order relative to addView does
        // not matter.
        View moreView = LayoutInflater.from(mContext).inflate(
                R.layout.fansclub_xlistview_footer, null);
        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		emptyView = moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }

}

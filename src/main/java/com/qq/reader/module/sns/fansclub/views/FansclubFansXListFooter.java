/*
 * List footer whose only visible content is an empty-state view in state 5; every other state
 * hides both the content row and the empty view, then records the state.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

public class FansclubFansXListFooter extends XListViewFooter {
	
	private EmptyView emptyView;

    public FansclubFansXListFooter(Context context){
        super(context);
    }
	/**
	 * 刷新底部的状态
	 */
    @Override
    public void setState(int state){
        
        // The content row is hidden in both branches; only the empty view changes.
        if(state == 5){
            // 隐藏底部内容，显示空白view
            mContentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            mContentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        this.mState = state;
    }
    
    @Override
    protected void initView(Context mContext){
    	
        this.mContext = mContext;
        View moreView = LayoutInflater.from(mContext).inflate(
                R.layout.fansclub_xlistview_footer, null);
        // Only the content row and the empty view are cached here, and setState touches nothing
        // else.
        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        emptyView = (EmptyView) moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }
	
}

/*
 * List footer that switches its hint, progress bar and divider by state, choosing the end-of-list
 * note from the record type given at construction. initView inflates the footer layout and caches
 * its child views. setState only toggles those cached views, so it relies on initView having
 * filled them.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * 用于M粉丝记录界面的列表底部总布局<用于获得记录以及扣减记录>
 *
 */
public class FansRecordXListFooter extends XListViewFooter {

    private View mFooterLayout;

    /**
     * Compared against "acquire" and "consume"; any other value, null included, leaves the hint
     * text unchanged in state 3.
     */
    private String recordType;
    public FansRecordXListFooter(Context context,String type) {
        super(context);
        this.recordType = type;
    }

    /* 刷新底部的状态 */
    @Override
    public void setState(int state) {
        // Divider, content row and hint colour are reset first, so a failure colour or divider
        // from the previous state does not carry over.
        mDividerView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        //返回正常样式
        mHintView.setTextColor(getResources()
                .getColor(R.color.listview_footer_normal_color));
        // State 3 hides the progress bar and shows the record-window note together with the
        // divider.
        if (state == 3) {
            mProgressBar.setVisibility(View.GONE);
            if ("acquire".equals(recordType))
                mHintView.setText("仅记录最近30天获得明细");
            else if("consume".equals(recordType))
                mHintView.setText("仅记录最近6个月扣减明细");
            mHintView.setVisibility(View.VISIBLE);
            mDividerView.setVisibility(View.VISIBLE);
        } else if (state == 4) {// 加载失败
            mProgressBar.setVisibility(View.GONE);
            mHintView.setTextColor(getResources().getColor(
                    R.color.listview_footer_fail_color));
            mHintView.setText(R.string.xlistview_footer_hint_errordata);
            mHintView.setVisibility(View.VISIBLE);
        } else if (state == 5) {// 隐藏底部
            mContentView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mHintView.setVisibility(View.GONE);
        } else {// 加载中
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_header_hint_loading);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        this.mState = state;
    }

    @Override
    protected void initView(Context mContext) {

        this.mContext = mContext;
        // Inflated with no parent, so the layout's root params are ignored; addView then attaches
        // it with default params.
        mFooterLayout = LayoutInflater.from(mContext).inflate(
                R.layout.xlistview_footer, null);
        addView(mFooterLayout);
        mContentView = mFooterLayout.findViewById(R.id.xlistview_footer_content);
        mProgressBar = mFooterLayout.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) mFooterLayout.findViewById(R.id.xlistview_footer_hint_textview);
        // Looked up on this view, not on mFooterLayout, so it must run after the addView call
        // above.
        mDividerView = findViewById(R.id.xlistview_footer_divider);
    }

}

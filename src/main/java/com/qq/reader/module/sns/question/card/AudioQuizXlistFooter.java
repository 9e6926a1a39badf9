/*
 * Footer for the audio question list that switches between a load-more row and an empty-state
 * view, depending on the state it is given. initView inflates its own layout and fills the
 * inherited view fields plus emptyView. setState then toggles their visibility, text and colour.
 * setEmptyTitle and setEmptyIcon configure the empty view that state 5 reveals.
 */
package com.qq.reader.module.sns.question.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

/**
 * 问听页面listView的footer的封装
 */
public class AudioQuizXlistFooter extends XListViewFooter
{

    /**
     * Empty-state view, shown only in state 5. The two setters below cast it to EmptyView, so the
     * layout must place an EmptyView under this id or the cast throws ClassCastException.
     */
    private View emptyView;

    public AudioQuizXlistFooter(Context context)
    {
        super(context);
    }

    @Override
    public void setState(int state)
    {
        // The divider and hint colour are reset on every call so that an earlier state 3 or 4 does
        // not leave them changed; only those two branches set them again.
        mDividerView.setVisibility(GONE);
        mHintView.setTextColor(getResources()
                .getColor(R.color.listview_footer_normal_color));
        if (state == 5)
        {
            mContentView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        } else
        {
            emptyView.setVisibility(GONE);
            mContentView.setVisibility(VISIBLE);

            // State 3 shows the no-more-data hint with the divider and no spinner, and state 4
            // shows the error hint in the fail colour. Any other state, e.g. 0, falls through to
            // the loading hint with the spinner visible.
            if (state == 3)
            {
                mDividerView.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mHintView.setVisibility(VISIBLE);
                mHintView.setText(R.string.xlistview_footer_hint_nonedata);
            } else if (state == 4)
            {
                mHintView.setTextColor(getResources()
                        .getColor(R.color.listview_footer_fail_color));
                mProgressBar.setVisibility(GONE);
                mHintView.setText(R.string.xlistview_footer_hint_errordata);
                mHintView.setVisibility(VISIBLE);
            } else
            {
                mHintView.setVisibility(VISIBLE);
                mHintView.setText(R.string.xlistview_header_hint_loading);
                mProgressBar.setVisibility(VISIBLE);
            }
        }
        this.mState = state;
    }

    @Override
    protected void initView(Context context)
    {
        mContext = context;
        View parent = LayoutInflater.from(mContext).inflate(
                R.layout.audio_quiz_xlistview_footer, null);
        mContentView = parent.findViewById(R.id.xlistview_footer_content);
        mProgressBar = parent.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) parent
                .findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = parent.findViewById(R.id.xlistview_emptyview);
        mDividerView = parent.findViewById(R.id.xlistview_footer_divider);
        this.addView(parent);
    }
    
    public void setEmptyTitle(String title){
        ((EmptyView)emptyView).setContentText(title);
    }

    public void setEmptyIcon(int resId){
        ((EmptyView)emptyView).setIconResource(resId);
    }
}

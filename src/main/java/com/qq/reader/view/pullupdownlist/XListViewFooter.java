package com.qq.reader.view.pullupdownlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;

/**
 * The row under an XListView: a spinner with "loading", the end of the list, or a failure that a
 * tap loads again. Subclasses give their own layout in initView and their own look in setState.
 */
public class XListViewFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NODATA = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_EMPTY = 5;
    public static final int STATE_HIDE = 6;

    protected Context mContext;
    protected View mContentView;
    protected View mProgressBar;
    protected TextView mHintView;
    /** the layout that a footer of its own inflates */
    protected View mFooterLayout;
    /** the line a footer shows over "no more data", where its layout has one */
    protected View mDividerView;
    /** what shows with "no more data", where the layout has it */
    protected View mNoneDataView;
    /** the hint's colour in the states that are no failure (a footer of its own layout keeps this one) */
    protected int mNormalTextColor = 0xff999999;
    protected int mErrorTextColor;
    protected int mState = STATE_NORMAL;

    public XListViewFooter(Context context) {
        super(context);
        // vertical: a footer's layout added with no params spans the list's width
        setOrientation(VERTICAL);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initView(context);
    }

    protected void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, null);
        mContentView = view.findViewById(R.id.xlistview_footer_content);
        mProgressBar = view.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) view.findViewById(R.id.xlistview_footer_hint_textview);
        mNoneDataView = view.findViewById(R.id.xlistview_footer_nonedata);
        mNormalTextColor = getResources().getColor(R.color.listview_footer_normal_color);
        mErrorTextColor = getResources().getColor(R.color.listview_footer_fail_color);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setState(int state) {
        mContentView.setVisibility(state == STATE_HIDE || state == STATE_EMPTY ? GONE : VISIBLE);
        if (state == STATE_NODATA) {
            mProgressBar.setVisibility(GONE);
            mHintView.setText(R.string.xlistview_footer_hint_nonedata);
        } else if (state == STATE_ERROR) {
            mProgressBar.setVisibility(GONE);
            mHintView.setText(R.string.xlistview_footer_hint_errordata);
        } else {
            mProgressBar.setVisibility(VISIBLE);
            mHintView.setText(R.string.xlistview_header_hint_loading);
        }
        mHintView.setTextColor(state == STATE_ERROR ? mErrorTextColor : mNormalTextColor);
        mState = state;
    }

    public int getState() {
        return mState;
    }
}

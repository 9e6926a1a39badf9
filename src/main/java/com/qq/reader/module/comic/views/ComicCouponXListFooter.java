/*
 * Footer for a pull-up list that swaps in its own layout holding an empty-state view; the content
 * area stays hidden in every state, and only state 5 shows the empty view.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;

public class ComicCouponXListFooter extends XListViewFooter {

    private EmptyView emptyView;

    public ComicCouponXListFooter(Context context) {
        super(context);
    }

    @Override
    public void setState(int state) {
        // State 5 is the only one that shows the empty view; every other state hides it as well as
        // the content view.
        if (state == 5) {
            mContentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        mState = state;
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        // Inflating with a null parent returns the layout's own root, which is then added to this
        // footer.
        View moreView = LayoutInflater.from(mContext).inflate(R.layout.comic_coupon_xlistview_footer, null);
        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        emptyView = (EmptyView) moreView.findViewById(R.id.xlistview_emptyview);
        addView(moreView);
    }
}

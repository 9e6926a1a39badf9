package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;

import com.qq.reader.module.sns.fansclub.page.FansRecordPage;

/**
 * A list page that pulls to refresh, loads on at its end and shows its empty view when it has no
 * cards; a page of records gives the list the footer and the empty texts of its kind.
 */
public class NativePageFragmentforEmptyRefreshable extends NativePageFragmentforOther {

    @Override
    public void initCardListView(View view, boolean loading) {
        super.initCardListView(view, loading);
        if (mHoldPage instanceof FansRecordPage) {
            mXListView.setXListFooter(((FansRecordPage) mHoldPage).createFooter());
        }
    }

    @Override
    protected void configEmptyView() {
        if (mHoldPage instanceof FansRecordPage) {
            emptyView.setTitleText(((FansRecordPage) mHoldPage).getNoDataTipTitle())
                    .setContentText(((FansRecordPage) mHoldPage).getNoDataTipContent()).setEmptyType(1);
        }
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }
}

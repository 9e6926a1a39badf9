/*
 * Fans tab with its own layout and footer; it always requests header data on load and always
 * allows header refresh, so it behaves as a default tab whatever local_tab_defaultshow says.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.module.sns.fansclub.views.FansclubFansXListFooter;

public class NativeFragmentOfFansClubTabFans extends NativeFragmentOfFansClubBase {
    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_fansclub_fans_fragment;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        // Replaces the list footer with the fans-specific footer.
        this.mXListView.setXListFooter(new FansclubFansXListFooter(this.mXListView.getContext()));
    }

    @Override
    protected void loadPage() {
        needHeaderData(mHoldPage.getArguments(), true); //默认显示，需要刷新头
        super.loadPage();
    }

    @Override
    protected boolean isCanRefreshHeader() {
        return true; // 默认显示
    }
}

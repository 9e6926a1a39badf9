/*
 * Shows the comic coupon list as a swipe-to-refresh list page, built on the shared native list
 * fragment. On top of the base class it wires a back button and a title view, sets a
 * coupon-specific list footer and background, and reloads data when the page is resumed again or
 * told to by a bundle. It keeps no data of its own apart from the first-resume flag and the title
 * view.
 */
package com.qq.reader.module.comic.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.comic.views.ComicCouponXListFooter;
import com.qq.reader.statistics.StatProxy;

public class NativeFragmentOfComicCoupon extends NativeCommonSwipeRefreshListFragment {
    private boolean firstResume = true;
    protected TextView mTitleView;

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_common_list_fragment;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        View backBtn = view.findViewById(R.id.profile_header_left_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment gets the first chance to handle the back press, and the host
                    // activity is finished only when it does not.
                    if (!NativeFragmentOfComicCoupon.this.onBackPress()) {
                        NativeFragmentOfComicCoupon.this.getActivity().finish();
                    }
                    StatProxy.onClick(v);
                }
            });
        }
        // The title view may be null if the layout has no header title, and initViewsDataEvent
        // later calls setText on it.
        this.mTitleView = (TextView) view.findViewById(R.id.profile_header_title);
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        // The base class must create mXListView first, which is why these calls follow
        // super.initListViews.
        this.mXListView.setXListFooter(new ComicCouponXListFooter(this.mXListView.getContext()));
        this.mXListView.setBackgroundColor(getResources().getColor(R.color.comic_coupon_list_bg));
    }

    // Every resume after the first one refreshes the list.
    @Override
    public void IOnResume() {
        super.IOnResume();
        // The first resume comes right after the initial load in loadPage, so reloading there
        // would fetch the same data twice.
        if (this.firstResume) {
            this.firstResume = false;
            return;
        }
        onUpdate();
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle != null) {
            // Only a function_type of 4 triggers a reload; any other value, or a missing key,
            // which reads as 0, is ignored.
            switch (bundle.getInt("function_type")) {
                case 4:
                    onUpdate();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // The title comes from the held page's arguments; when it is null or empty, the layout's
        // default title stays.
        String title = this.mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(title)) {
            this.mTitleView.setText(title);
        }
    }

    @Override
    protected void loadPage() {
        // The first flag asks tryObtainDataWithNet to load normally rather than as a forced
        // refresh; the second flag's effect is defined in the base class.
        tryObtainDataWithNet(false, false);
    }
}

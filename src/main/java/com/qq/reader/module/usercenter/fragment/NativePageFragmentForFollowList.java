/*
 * Follow-list page fragment that loads further pages on pull, which configCanPullLoadMore enables.
 * loadNextPage runs only while mCurPageStatus is 0 and sets it to 1 while a page loads; the
 * next-page Bundle is copied from enterBundle once and then reused.
 */
package com.qq.reader.module.usercenter.fragment;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;

public class NativePageFragmentForFollowList extends NativePageFragmentforOther implements EventListener {

    @Override
    public void loadNextPage() {
        if (mCurPageStatus == 0) {
            if (mHoldPage.hasMore()) {
                if (mNextBundle == null) {
                    mNextBundle = new Bundle(enterBundle);
                }
                long index = mHoldPage.getVersion();
                // A version of 0 adds no page index, so the bundle keeps whatever values it
                // already holds.
                if (index != 0L) {
                    mNextBundle.putLong("KEY_PAGEINDEX", index);
                    mNextBundle.putString("URL_BUILD_PERE_SIGNAL","nextpage");
                }
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
                mCurPageStatus = 1;
                mNextPage.setLoadType(1001);
                NativePageLoader.getInstance().loadPage(this.getApplicationContext(), mNextPage, mHandler, false);
            } else {
                // With no more data, the footer is switched to its no-more state.
                if(mXListView != null)
                    mXListView.setFooterNoMore();
            } 
        }
    }

    @Override
    protected Boolean configCanPullLoadMore() {
       return true;
    }

    
}

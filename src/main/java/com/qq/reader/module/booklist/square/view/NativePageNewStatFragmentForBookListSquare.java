/*
 * Keeps the held list page's visibility in step with the fragment, visible on resume and hidden on
 * pause. When visible, it records which list items are on screen, excluding headers. Exposure
 * reports page statistics, and across the activity only the first exposed fragment also marks its
 * page visible, through the activity's firstLoad flag.
 */
package com.qq.reader.module.booklist.square.view;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.impl.BaseListPage;

public class NativePageNewStatFragmentForBookListSquare extends NativePageFragmentforOther {
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setPageVisible(true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        setPageVisible(false);
    }


    @Override
    public void setPageExposureFromFragment(boolean expose) {
        if(this.mHoldPage!=null){
            if(expose){
                mHoldPage.reportStat();
            }
        }
        if (mHoldPage != null && expose) {
            if(isFirstLoad()) {
                setPageVisible(true);
                if(getActivity() != null && getActivity() instanceof NativeBookListSquareActivity) {
                    ((NativeBookListSquareActivity) getActivity()).firstLoad = false;
                }
            }
        }
    }
    private boolean isFirstLoad() {
        // Returns false when the host is not a NativeBookListSquareActivity.
        boolean isFirstLoad = false;
        if(getActivity() != null && getActivity() instanceof NativeBookListSquareActivity) {
            isFirstLoad = ((NativeBookListSquareActivity) getActivity()).firstLoad ;
        }
        return isFirstLoad;
    }
    private void setPageVisible(boolean visible) {
        if(mHoldPage!=null &&mHoldPage instanceof BaseListPage) {
            BaseListPage  mHoldPage1 = (BaseListPage)mHoldPage;
            if (mHoldPage1 != null) {
                mHoldPage1.setVisible(visible);
                if(visible&&mXListView!=null) {
                    int headViewSize = mXListView.getHeaderViewsCount();
                    // Converts list positions to card positions by subtracting headers, e.g. 1
                    // header with positions 0–5 gives range 0–4; the max clamps the start when a
                    // header is on screen.
                    mHoldPage1.setVisibleRange(Math.max(0,mXListView.getFirstVisiblePosition()-headViewSize),mXListView.getLastVisiblePosition() - headViewSize);
                }
            }
        }
    }
}

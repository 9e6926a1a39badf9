/*
 * Shows the month-ticket area page below a title bar owned by NativeMonthAreaActivity. The title
 * turns transparent while a banner at the top of the list is in view and opaque once it scrolls
 * away. When a message carrying a MonthPage arrives, the fragment records whether the banner is
 * enabled, works out whether it is visible, and sets the root padding and the pull-to-refresh
 * offset to match. The scroll listener changes the title only when visibility flips, tracked in
 * canSeeBanner, and starts or stops the banner's auto-scroll. Title changes apply only while this
 * fragment is the activity's current fragment.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.page.impl.MonthPage;
import com.qq.reader.view.pullupdownlist.XListView;

/**
 *
 * 月票区
 */

public class NativePageFragmentForMonthArea extends NativePageFragmentforOther
{
    private static final String TAG = "MonthAreaFragment";
    /**
     * Banner height in dp; it is converted with DisplayUtils.dpToPx before being compared with
     * pixel scroll offsets.
     */
    private static final int DEFAULT_BANNER_HEIGHT = 81;

    /**
     * Set from MonthPage.enabled whenever a page message is handled.
     */
    private boolean hasBanner = false;
    /**
     * The last banner visibility applied to the title, so the scroll listener acts only when
     * visibility changes.
     */
    private boolean canSeeBanner;

    /***
     * 返回当前月票的listview
     */
    public XListView getListView()
    {
        return mXListView;
    }

    @Override
    protected void init(View mView) {
        super.init(mView);

        // The cast requires the hosting activity to be a NativeMonthAreaActivity.
        int totalHeight = ((NativeMonthAreaActivity)getFromActivity()).getTitleBarHeight();

        RelativeLayout.LayoutParams loading_progress_params = (RelativeLayout.LayoutParams)mLoadingProgress.getLayoutParams();
        // Moves the loading and failure views down by the title bar height so the bar does not
        // cover them.
        loading_progress_params.setMargins(0, totalHeight, 0, 0);
        mLoadingProgress.setLayoutParams(loading_progress_params);

        RelativeLayout.LayoutParams failed_Params = (RelativeLayout.LayoutParams)mFailedLayout.getLayoutParams();
        failed_Params.setMargins(0, totalHeight, 0, 0);
        mFailedLayout.setLayoutParams(failed_Params);

        mXListView = (XListView) mView.findViewById(R.id.list_layout);
    }

    @Override
    public void notifyData() {
        super.notifyData();

        // Runs function type 11 on the activity only when this fragment is the one on screen.
        if(((NativeMonthAreaActivity)getFromActivity()).getCurrentFragment() == this){
            Bundle data = new Bundle();
            data.putInt("function_type", 11);
            ((NativeMonthAreaActivity)getFromActivity()).doFunction(data);
        }
    }

    @Override
    protected void setXlistViewOnScrollListener() {
        mXListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(getActivity()).getLoader(),
                false, true, new AbsListView.OnScrollListener()
        {

            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

                // With no banner, visibility is forced false, and the title and auto-scroll are
                // left as they are.
                if (!hasBanner) {
                    canSeeBanner = false;
                    return;
                }

                // The banner auto-scrolls only while the first item is at or above position 0.
                if (firstVisibleItem <= 0) {
                    startAdvBannerMoving();
                } else {
                    stopAdvBannerMoving();
                }

                NativeMonthAreaActivity activity = (NativeMonthAreaActivity)getFromActivity();

                if(activity.getCurrentFragment() == NativePageFragmentForMonthArea.this){
                    boolean isScrollOutOfRange = isScrollOutOfRange(view, DisplayUtils.dpToPx(DEFAULT_BANNER_HEIGHT));

                    // Example: at density 2 the range is 162 px. A first child with top -170 is
                    // out of range, so the title becomes opaque once; scrolling back to -100 makes
                    // it transparent again.
                    if (canSeeBanner && isScrollOutOfRange) {
                        activity.setTitleOpaque(true);
                        canSeeBanner = false;
                    } else if (!canSeeBanner && !isScrollOutOfRange) {
                        activity.setTitleTransparent(true);
                        canSeeBanner = true;
                    }
                }
            }
        }));
    }

    @Override
    protected boolean handleMessageImp(Message msg) {

        // Both message codes update the banner state; the message is always passed on to super
        // afterwards.
        if ((msg.what == 500001 || msg.what == 500000)
                && msg.obj != null && msg.obj instanceof MonthPage)
        {
            hasBanner = ((MonthPage) msg.obj).enabled;
            if (hasBanner) {
                if (mXListView == null) {
                    // Before the list exists there is no scroll offset yet, so the banner counts
                    // as visible.
                    canSeeBanner = true;
                } else {
                    canSeeBanner = !isScrollOutOfRange(getListView(), DisplayUtils.dpToPx(DEFAULT_BANNER_HEIGHT));
                }
            } else {
                canSeeBanner = false;
            }

            setMarginTop(hasBanner, canSeeBanner);
        }

        return super.handleMessageImp(msg);
    }

    private void setMarginTop(boolean hasBanner, boolean canSeeBanner) {
        NativeMonthAreaActivity activity = (NativeMonthAreaActivity)getFromActivity();
        if (activity == null) {
            return;
        }

        if(activity.getCurrentFragment() == this){
            if (canSeeBanner) {
                activity.setTitleTransparent(false);
            } else {
                activity.setTitleOpaque(false);
            }
        }

        // 动态设置paddingTop
        final int PADDING_TOP = activity.getTitleBarHeight();

        if (hasBanner) {
            // With a banner, the content draws under the transparent title, so there is no top
            // padding. The refresh indicator is instead offset to run from the title bar's bottom
            // to 64 dp below it, applied after 200 ms.
            mRootView.setPadding(0, 0, 0, 0);

            mPullDownView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullDownView.setProgressViewOffset(false, PADDING_TOP, PADDING_TOP + DisplayUtils.dpToPx(64));
                }
            }, 200);


        } else {
            // Without a banner, the content is padded down by the title bar height.
            mRootView.setPadding(0, PADDING_TOP, 0, 0);
        }
        mRootView.requestLayout();
    }

    /*
     * 当前是否能看到banner
     */
    public boolean isCanSeeBanner() {
        return canSeeBanner;
    }

    /***
     * 判断xlistview滑动不在一个范围内
     *
     * @param absListView
     *            listview
     * @param  scrollY
     *            该范围最大的y轴距离
     */
    public boolean isScrollOutOfRange(AbsListView absListView, int scrollY) {
        // Returns false when the list has no children, or when position 0 is first and has
        // scrolled up by at most scrollY (-getTop is that distance). In all other cases, including
        // any first position above 0, it returns true.
        boolean result = true;
        View childAt = absListView.getChildAt(0);

        if (childAt == null) {
            result = false;
        } else {
            if (absListView.getFirstVisiblePosition() <= 0) {
                if (-childAt.getTop() <= scrollY) {
                    result = false;
                }
            }
        }

        return result;
    }

    public void pageExposure(){
        if(mXListView==null||mHoldPage==null){
            return;
        }
        // Reports the range of list positions on screen, first to last, to the page for exposure
        // tracking.
        int firstCardIndex = mXListView.getFirstVisiblePosition();
        int lastCardIndex = mXListView.getLastVisiblePosition();
        ((MonthPage)mHoldPage).reportCardExposure(firstCardIndex,lastCardIndex);
    }


    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        // Stops banner auto-scroll when the activity finishes, in the same way as when it pauses.
        stopAdvBannerMoving();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        // Resumes auto-scroll even if the list is scrolled past the top; the next scroll event
        // corrects this.
        startAdvBannerMoving();
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
        stopAdvBannerMoving();
    }

    public void startAdvBannerMoving() {
        // Does nothing until a page is held; the cast assumes the held page is a MonthPage.
        if (mHoldPage != null) {
            ((MonthPage)mHoldPage).startBannerScrolling();
        }
    }

    public void stopAdvBannerMoving() {
        if (mHoldPage != null) {
            ((MonthPage)mHoldPage).stopBannerScrolling();
        }
    }
}

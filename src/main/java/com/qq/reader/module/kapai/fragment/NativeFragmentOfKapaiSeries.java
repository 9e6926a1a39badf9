/*
 * Shows one card series as a three-column grid that does not scroll by itself. initEnterData takes
 * the series name, id, items and viewed user's id from the "key_data" bundle in the hash
 * arguments, and succeeds only when items are present. loadPage then gives those items to the
 * adapter and shows the success view. Pull-to-refresh and retry load nothing here; they call
 * refresh or onRetry on the hosting NativeBookStoreKapaiSeriesActivity. refreshPage swaps in a new
 * non-empty item list. getRecycleViewHeight estimates a grid height from the row count and the
 * root view's height.
 */
package com.qq.reader.module.kapai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonFragment;
import com.qq.reader.module.kapai.act.NativeBookStoreKapaiSeriesActivity;
import com.qq.reader.module.kapai.bean.KapaiItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * description: 卡牌系列列表碎片
 */
public class NativeFragmentOfKapaiSeries extends NativeCommonFragment {

    protected RecyclerView mRecyclerView = null;
    protected KapaiCardAdapter mAdapter;
    protected SwipeRefreshLayout mPullDownView;

    private String mIntervieweeId;
    private ArrayList<KapaiItem> mKapaiItems;
    private String mKapaiSubSeriesName;
    private boolean mIsHost;
    /**
     * Root view height captured on the first getRecycleViewHeight call and reused after that. A
     * value of 0 means it has not been captured yet.
     */
    private int mInitialViewHeight = 0;
    private int mSeriesId;

    @Override
    protected int getLayoutResId() {
        return R.layout.kapai_series_fragment_layout;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        mPullDownView = rootView.findViewById(R.id.pull_down_list);
        mRecyclerView = rootView.findViewById(R.id.kapai_list);
        initListViews(rootView);
    }

    protected void initListViews(View rootView) {

        mPullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onUpdate();
            }
        });

        // CustomGridLayoutManager disables vertical scrolling, so the grid itself never scrolls.
        GridLayoutManager gridLayoutManager = new CustomGridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new KapaiCardAdapter();

        mRecyclerView.setAdapter(mAdapter);
        // Returning false leaves every touch to the RecyclerView's own handling.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
    }

    @Override
    protected boolean initEnterData(Bundle bundle) {

        Bundle data = null;
        try {
            HashMap<String, Object> hashArguments = getHashArguments();
            if (null != hashArguments) {
                // If "key_data" is not a Bundle, the cast throws and the catch below only logs it.
                // The method then returns false because no items were read.
                data = (Bundle) hashArguments.get("key_data");
                if (null != data) {
                    mKapaiSubSeriesName = data.getString("kapai_series_name_key");
                    mKapaiItems = data.getParcelableArrayList("kapai_series_list_data_key");
                    mIntervieweeId = data.getString("kapai_interviewee_id");
                    mSeriesId = data.getInt("kapai_series_id");
                    if (LoginManager.isLoggedIn()) {
                        if (LoginManager.getLoginState().getUserId().equals(
                                mIntervieweeId)) {
                            mIsHost = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        // Success requires at least one item; a null or empty list reports failure.
        return mKapaiItems != null && mKapaiItems.size() > 0;
    }


    @Override
    protected void loadPage() {
        mAdapter.setItems(mKapaiItems);
        mAdapter.notifyDataSetChanged();
        showBasicSuccessView();
    }

    @Override
    public void reLoadData() {
        // The activity is cast without a check, so this fragment must be hosted by
        // NativeBookStoreKapaiSeriesActivity. Only a detached fragment, whose activity is null, is
        // skipped.
        NativeBookStoreKapaiSeriesActivity kapaiSeriesActivity = (NativeBookStoreKapaiSeriesActivity) getActivity();
        if (kapaiSeriesActivity != null) {
            kapaiSeriesActivity.onRetry();
        }
    }

    @Override
    protected void onFirstLaunchFaild() {
        showBasicFailedView();
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }


    @Override
    public void onUpdate() {
        NativeBookStoreKapaiSeriesActivity kapaiSeriesActivity = (NativeBookStoreKapaiSeriesActivity) getActivity();
        if (kapaiSeriesActivity != null) {
            kapaiSeriesActivity.refresh();
        }
    }

    @Override
    public void onUpdateEnd() {
        // Stops the spinner that the pull-down gesture started once the update finishes.
        super.onUpdateEnd();
        if (mPullDownView != null) {
            mPullDownView.setRefreshing(false);
        }
    }

    @Override
    protected void showBasicLoadingView() {
        super.showBasicLoadingView();
        // Loading and failure keep the grid INVISIBLE, which still reserves its space. Success
        // makes it VISIBLE again.
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are counted by integer division, so 6 items give 6 / 3 = 2 rows, and fewer than three
     * items are raised to 1 row. Each row counts as 205dp. If all rows fit within the captured
     * root height, the result is that height plus half a row. Otherwise it is the rows plus one
     * extra row, so 2 rows that do not fit give 3 * itemHeight.
     */
    public int getRecycleViewHeight() {
        int itemHeight = DisplayUtils.dp2px(205.0F);
        int kapaCntPerLine = 3;
        int rowCnt = mKapaiItems.size() / kapaCntPerLine;
        if (rowCnt == 0) {
            rowCnt = 1;
        }

        // The height is captured only once, so later resizing of the root does not change the
        // result. A root that has not been laid out yet reads as 0, and the capture is retried on
        // the next call.
        if (mInitialViewHeight == 0) {
            mInitialViewHeight = mRootView.getHeight();

        }

        if (rowCnt * itemHeight < mInitialViewHeight) {
            return mInitialViewHeight + (itemHeight / 2);
        } else {
            return rowCnt * itemHeight + itemHeight;
        }

    }


    /**
     * Null or empty lists are ignored, so the grid keeps showing its previous items.
     */
    public void refreshPage(ArrayList<KapaiItem> items) {
        if (mAdapter != null && items != null && items.size() > 0) {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports that vertical scrolling is not possible, so the RecyclerView ignores vertical drags
     * and flings.
     */
    public static class CustomGridLayoutManager extends GridLayoutManager {
        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {

            return false;
        }
    }

}

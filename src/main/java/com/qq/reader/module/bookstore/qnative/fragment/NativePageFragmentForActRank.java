/*
 * Rank list fragment opened from an activity page. On refresh it reuses the existing list card or
 * adapter, it forwards rank configuration to the hosting activity, and it lets that activity
 * change the rank filter. refreshBundleWithFilter writes the filter keys into both the entry
 * bundle and the next-page bundle, and refreshWithoutPulldown scrolls to the top before the base
 * refresh runs. The rank callback casts getActivity() to CommentSquareActivityRankActivity, so
 * that activity must host this fragment.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.os.Message;

import com.qq.reader.R;
import com.qq.reader.activity.CommentSquareActivityRankActivity;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseListCard;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qnative.page.RankInfoListener;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;

import java.util.List;

/**
 * 从活动页跳转到排行榜
 */
public class NativePageFragmentForActRank extends NativePageFragmentforOther {
    @Override
    protected void configEmptyView()
    {
        this.emptyView.setContentText("暂无书评区上榜").setIconResource(R.drawable.empty02).setEmptyType(0);
        // Marks the empty view as configured for this fragment.
        configEmpty = true;
    }

    @Override
    public void refresh()
    {

        // Status 1 means a next page is still loading, so the list is left alone until that load
        // ends.
        if (this.mCurPageStatus == 1) {
            return;
        }
        // 重新构造列表
        try {
            if (this.mHoldPage != null) {
                this.mHoldPage.refreshCards();
                List<BaseCard> cards = this.mHoldPage.getCards();
                if (cards != null && cards.size() >= 0) // 如果包含列表类，原封不动更新数据，不创建新的adapter
                {
                    // 判断brv
                    BaseListCard cardBean = getListBookCard(cards);
                    // A list card updates its own data in place; otherwise the adapter is pointed
                    // at the page and either notified or set on the list again when it reports
                    // needReset.
                    if (cardBean != null) {
                        cardBean.notifyDataSetChanged();
                    } else if (mAdapter != null) {
                        mAdapter.setPage(mHoldPage);
                        if (!mAdapter.needReset()
                                && mXListView.getAdapter() != null) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mXListView.setAdapter(mAdapter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures while rebuilding are only logged, and the list keeps its previous contents.
            Logger.d("LOGGER_NATIVE", e.toString());
        }
    }

    @Override
    public void onLoading() {
        super.onLoading();
        // The listener is registered on each onLoading call, replacing any earlier one through the
        // setter.
        setPageRankInfoListener(new RankInfoListener() {

            @Override
            public void onRankInfo(BaseFragment fragment, NativePageConfig nativePageConfig) {
                if(nativePageConfig != null){
                    // The config reaches the activity's handler as message 1000 with arg1 set to
                    // 1; a null config sends nothing.
                    CommentSquareActivityRankActivity activity = (CommentSquareActivityRankActivity)getActivity();
                    Message message  = activity.getHandler().obtainMessage(1000);
                    message.arg1 = 1;
                    message.obj = nativePageConfig;
                    activity.getHandler().sendMessage(message);
                }
            }
        });
    }

    public void refreshBundleWithFilter(Bundle bundle)
    {

        // The same three filter keys go into both bundles, so the first page and any later page
        // request use the new filter. A key missing from the given bundle writes null for the
        // strings and 0 for the int.
        if (enterBundle != null) {
            enterBundle.putString(
                    "KEY_JUMP_PAGENAME",
                    bundle.getString("KEY_JUMP_PAGENAME"));
            enterBundle.putString(
                    "URL_BUILD_PERE_RANK_FAVOR",
                    bundle.getString(
                            "URL_BUILD_PERE_RANK_FAVOR"));
            enterBundle.putInt(
                    "URL_BUILD_PERE_RANK_TYPE",
                    bundle.getInt(
                            "URL_BUILD_PERE_RANK_TYPE"));
        }
        if (mNextBundle != null) {
            mNextBundle.putString(
                    "KEY_JUMP_PAGENAME",
                    bundle.getString("KEY_JUMP_PAGENAME"));
            mNextBundle.putString("URL_BUILD_PERE_RANK_FAVOR",
                    bundle.getString(
                            "URL_BUILD_PERE_RANK_FAVOR"));
            mNextBundle.putInt("URL_BUILD_PERE_RANK_TYPE",
                    bundle.getInt("URL_BUILD_PERE_RANK_TYPE"));
        }

    }

    @Override
    public void refreshWithoutPulldown(boolean isSelection) {
        // 初次始状态，ListView不存在(mXListView==null)
        if ( mXListView!=null &&
                mXListView.getFirstVisiblePosition() > 0 &&
                mXListView.getChildCount() > 0) {
            // On first entry the list does not exist yet, so scrolling to the top happens only
            // once it has been created.
            mXListView.setSelection(0);
        }
        super.refreshWithoutPulldown(isSelection);
    }
}

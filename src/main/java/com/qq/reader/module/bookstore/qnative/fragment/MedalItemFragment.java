/*
 * Shows one group of medal cards, chosen by index from a MedalListPage, in a list that is swapped
 * for an empty view when the group has no cards. notifyData can arrive before the view exists; it
 * then only stores the page and index, and onViewCreated replays them once the list and adapter
 * are built. While scrolling, the list reports to the swipe-refresh callback whether it sits
 * exactly at its top.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.adapter.MedalCardAdapter;
import com.qq.reader.module.bookstore.qnative.activity.MedalHallActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.MedalListPage;

import java.util.ArrayList;

public class MedalItemFragment extends ReaderBaseFragment
{

    protected ListView mCardListView;
    protected BookStoreListAdapter mAdapter;
    protected BaseNativePage mHoldPage = null;


    private MedalListPage medalHallPage;
    private int pageIndex;
    private MedalHallActivity.SwipeFreshCallback swipeFreshCallback;
    private View mRootView;
    private View mEmptyView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept, so later calls return the same hierarchy instead of inflating
        // again.
        if(mRootView == null)
            mRootView = inflater.inflate(R.layout.medal_item_layout, null);
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCardListView = (ListView) view.findViewById(R.id.list_layout);
        mEmptyView = view.findViewById(R.id.medal_empty);
        mAdapter = new MedalCardAdapter(getActivity());
        // mAdapter was null before this point, so any earlier notifyData call only saved its
        // arguments; they are applied here.
        if(medalHallPage != null){
            notifyData(medalHallPage, pageIndex);
        }
        // Tell the callback whether the list is scrolled to its very top
        mCardListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no child views, such as an empty or hidden list, the list counts as not at
                // the top.
                boolean isTop = false;
                if (mCardListView != null && mCardListView.getChildCount() > 0) {
                    boolean firstItemVisible = mCardListView.getFirstVisiblePosition() == 0;
                    // A first item scrolled partly out of view has a negative top, so both checks
                    // are needed to report the top.
                    boolean topOfFirstItemVisible = mCardListView.getChildAt(0).getTop() == 0;
                    isTop = firstItemVisible && topOfFirstItemVisible;
                }
                // This fires on every scroll event, even when the value has not changed.
                if(swipeFreshCallback != null)
                    swipeFreshCallback.onEnabledChanged(isTop);
            }
        });
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        ScreenModeUtils.setStatusBarDarkMode(getActivity());
    }

    @Override
    public void IOnPause() {
        super.IOnPause();
    }

    /**
     * The page and index are stored before the adapter check so that onViewCreated can replay
     * them.
     */
    public void notifyData(MedalListPage medalListPage, int pageIndex){
        this.medalHallPage = medalListPage;
        this.pageIndex = pageIndex;
        if(mAdapter != null){
            // The page is handed to the adapter even when it or the chosen group is null, before
            // the early return below.
            mAdapter.setPage(medalListPage);
            if(mAdapter == null || medalListPage == null || medalListPage.getMedalGroup(pageIndex) == null)
                return;
            MedalCardAdapter adapter = (MedalCardAdapter) mAdapter;
            ArrayList<BaseCard> cardList = new ArrayList<BaseCard>();
            // Regular cards come first and other cards are appended after them, so the list shows
            // them in that order.
            if(medalListPage.getMedalGroup(pageIndex).getCards() != null){
                cardList.addAll(medalListPage.getMedalGroup(pageIndex).getCards());
            }
            if(medalListPage.getMedalGroup(pageIndex).getOtherCards() != null){
                cardList.addAll(medalListPage.getMedalGroup(pageIndex).getOtherCards());
            }
            if(cardList.size() == 0){
                mEmptyView.setVisibility(View.VISIBLE);
                mCardListView.setVisibility(View.GONE);
            }else{
                mEmptyView.setVisibility(View.GONE);
                mCardListView.setVisibility(View.VISIBLE);
                // Only when updateCards returns false and the list already has an adapter is a
                // plain refresh enough; otherwise the adapter is attached again, which also covers
                // the first time data is shown.
                if(!adapter.updateCards(cardList) && mCardListView.getAdapter() != null){
                    adapter.notifyDataSetChanged();
                }else{
                    mCardListView.setAdapter(adapter);
                }
            }
        }

    }

    /**
     * May stay null; the scroll listener checks for null before each call.
     */
    public void setSwipeFreshCallback(MedalHallActivity.SwipeFreshCallback swipeFreshCallback) {
        this.swipeFreshCallback = swipeFreshCallback;
    }
}

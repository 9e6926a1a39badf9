/*
 * Fragment for one tab of the book list square. Before each network fetch and each next-page load,
 * it copies the activity's current sort model into the request under "searchParams". A confirmed
 * filter reaches it through addSerializableToBundle and then refreshWithoutPulldown, which scrolls
 * to the top and reloads. doFunction removes a card by id and posts message 500007, and
 * handleMessageImp then rebinds the adapter.
 */
package com.qq.reader.module.booklist.square.view;

import android.os.Bundle;
import android.os.Message;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class NativePageFragmentForBookListSquare extends NativePageNewStatFragmentForBookListSquare implements EventListener {

    /**
     * Does nothing when there is no page or the page has no arguments.
     */
    public void addSerializableToBundle(String key, Serializable value) {
        if (mHoldPage != null && mHoldPage.getArguments() != null) {
            mHoldPage.getArguments().putSerializable(key, value);
        }
    }

    @Override
    public void refreshWithoutPulldown(boolean showPullDownAnimation) {
        // Ignores a second refresh request while one is already running.
        if (mPullDownView == null || mPullDownView.isRefreshing()) {
            return;
        }
        if (mXListView != null && mXListView.getFirstVisiblePosition() > 0 && mXListView.getChildCount() > 0) {
            mXListView.setSelection(0);
        }
        // With the animation, the spinner shows first and the reload waits 500ms; without it, the
        // reload is posted with no delay. If the fragment is already detached, the reload is not
        // scheduled.
        if (showPullDownAnimation) {
            mPullDownView.setRefreshing(true);
        }
        long delayTime = 0;
        if (showPullDownAnimation) {
            delayTime = 500;
        }
        if (isDetached()) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reRefresh();
            }
        }, delayTime);
    }

    @Override
    protected void configEmptyView() {

        // Pages whose cache key contains "honor" get empty type 1 with a title and text; all
        // others get type 0 with text only.
        if(mHoldPage.getCacheKey().contains("honor")){
            emptyView.setEmptyType(1);
            emptyView.setIconResource(R.drawable.empty03);
            emptyView.setTitleText(getApplicationContext().getString(R.string.no_result_text));
            emptyView.setContentText(getApplicationContext().getString(R.string.no_result_text_1));
        }else {
            emptyView.setEmptyType(0);
            emptyView.setIconResource(R.drawable.empty04);
            emptyView.setContentText(getApplicationContext().getString(R.string.empty_page_title_content_title));
        }
    }

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

    @Override
    public void loadNextPage() {
        if (mCurPageStatus == 0) {
            if (mHoldPage.hasUpdate()) {
                if (mNextBundle == null) {
                    mNextBundle = new Bundle(enterBundle);
                }
                long pageIndex = mHoldPage.getVersion();
                if (pageIndex != 0) {
                    mNextBundle.putLong("KEY_PAGEINDEX", pageIndex);
                    mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                }
                mNextBundle.putSerializable("searchParams", ((NativeBookListSquareActivity) getActivity()).getSortSelectModel() );
                mNextPage = NativePageFactory.getInstance().createPage(mNextBundle, this);
                mCurPageStatus = 1;
                mNextPage.setMaxCount(1001);
                NativePageLoader.getInstance().loadPage(getApplicationContext(), mNextPage, mHandler, false);
            } else {
                if (mXListView != null) {
                    mXListView.setFooterNoMore();
                }
            }
        }
        // The event is reported on every call, even when nothing loads; the types are "0" for
        // classics, "1" for most_new and "2" for most_hot, and other tags send no type.
        String tabTag = enterBundle.getString("KEY_ACTIONTAG");
        HashMap<String, String> params = new HashMap<>();
        if ("classics".equals(tabTag)) {
            params.put("type", "0");
        } else if ("most_new".equals(tabTag)) {
            params.put("type", "1");
        } else if ("most_hot".equals(tabTag)) {
            params.put("type", "2");
        }
        RDM.stat("event_D253", params, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void tryObtainDataWithNet(boolean reload, boolean showAnim) {
        if (getActivity() != null && getActivity() instanceof NativeBookListSquareActivity) {
            addSerializableToBundle("searchParams", ((NativeBookListSquareActivity) getActivity()).getSortSelectModel());
        }
        super.tryObtainDataWithNet(reload, showAnim);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean isSuccessReceived = false;
        switch (msg.what) {
            // a card was removed from the page
            case 500007:
                mAdapter.setPage(mHoldPage);
                // 设置Adapter
                if (!mAdapter.needReset() && mXListView.getAdapter() != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mXListView.setAdapter(mAdapter);
                }
                isSuccessReceived = true;
                break;
            default:
                isSuccessReceived =  super.handleMessageImp(msg);
        }
        return isSuccessReceived;
    }

    @Override
    public void doFunction(Bundle bundle) {
        // Removes the first card whose id matches key_booklist_id, which defaults to "1". Breaking
        // right after removal keeps the indexed loop valid.
        String bookListId = bundle.getString("key_booklist_id", "1");

        List<BaseCard> cards = mHoldPage.getCards();
        for (int i = 0; i < cards.size(); i++) {
            BaseCard card = cards.get(i);
            if (card.getCardId().equals(bookListId)) {
                cards.remove(card);
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(500007);
                }
                break;
            }
        }
    }
}

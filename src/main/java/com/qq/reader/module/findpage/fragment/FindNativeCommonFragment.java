/*
 * Runs the load-and-display cycle for a fragment backed by a native card page, with `mHoldPage` as
 * the page being shown. `onUpdate` and `reLoadData` prepare the page arguments through
 * `initRefreshBundle`, then `tryObtainDataWithNet` passes `mHoldPage` and `mHandler` to
 * `NativePageLoader`. Results come back as handler messages: `handleMessageImp` clears the
 * matching loading flag and routes each one to `onLoadSuccess`, `onLoadFailed` or `onLoadMore`.
 * Success runs `handleNewData`, `notifyData`, `showSuccessPage` and footer handling in that order,
 * and both outcomes end in `onUpdateEnd`. The `show*Page` methods delegate to empty
 * `showBasic*View` hooks that subclasses fill in.
 */
package com.qq.reader.module.findpage.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.findpage.card.base.CardDbIdProvider;
import com.qq.reader.module.findpage.card.base.TopCard;
import com.qq.reader.statistics.StatProxy;

public abstract class FindNativeCommonFragment extends ReaderBaseFragment
{
    /**
     * Built from the runtime class, so log lines name the concrete subclass rather than this
     * abstract base.
     */
    protected final String TAG = getClass().getSimpleName();
    public BaseNativePage mHoldPage = null;
    protected View mFailedLayout = null;
    protected View mRootView;
    public BaseNativePage mNextPage = null;
    /**
     * Cleared when a DB result message arrives; `canReleasePullDown` needs this and `isNetLoading`
     * both false.
     */
    public boolean isDBLoading = false;
    public boolean isNetLoading = false;
    protected boolean mIsFrameworkReady = false;
    /**
     * Stays "-1" until `loadNextDbData` finds a last card that can report a DB id.
     */
    protected String mEndCardDbID = "-1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        initViews(mRootView);
        return mRootView;
    }

    protected abstract int getLayoutResId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops queued loader messages so a result posted after destruction is not handled against
        // views that are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected void initViews(View rootView)
    {
        // The failed layout is optional; when present, tapping it retries through `reLoadData`.
        mFailedLayout = rootView.findViewById(R.id.loading_failed_layout);
        if(mFailedLayout != null)
        {
            mFailedLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    reLoadData();
                    StatProxy.onClick(v);
                }
            });
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg)
    {
        // Codes 500001 and 500004 are network refresh results, 500005 is the footer's load-more
        // request, and 32000001 and 32000002 are DB results that carry the result kind and card
        // type in `arg1` and `arg2`.
        switch(msg.what)
        {
            // 下拉刷新返回数据
            case 500001:
            {
                isNetLoading = false;
                // A network refresh always reports result kind 1 and card type 0 to the success
                // path.
                onLoadSuccess((NativePageBase) msg.obj, 1, 0);
                return true;
            }

            case 500004:
            {
                isNetLoading = false;
                onLoadFailed((NativePageBase) msg.obj);
                return true;
            }

            // 上拉加载返回数据
            case 500005:
            {
                onLoadMore();
                return true;
            }

            // 上拉加载，优先读取DB数据
            case 32000001:
            {
                isDBLoading = false;
                onLoadSuccess((NativePageBase) msg.obj, msg.arg1, msg.arg2);
                return true;
            }

            case 32000002:
            {
                isDBLoading = false;
                // Handled exactly like 32000001.
                onLoadSuccess((NativePageBase) msg.obj, msg.arg1, msg.arg2);
                return true;
            }
            default:
            {
                return super.handleMessageImp(msg);
            }
        }
    }

    /**
     * Any exception thrown during the update steps, including a bad cast of the data, switches to
     * the failed page. `onUpdateEnd` runs on both paths so subclasses can release their refresh
     * indicator.
     */
    private void onLoadSuccess(NativePageBase data, final int result, final int card_type)
    {
        try
        {
            handleNewData(data, result);
            notifyData();
            showSuccessPage();
            handleFooterViewStatus(result, card_type);
        }
        catch (Exception e)
        {
            Logger.e(TAG, e.getMessage());
            showFailedPage(data);
        }
        onUpdateEnd();
    }

    protected abstract void handleFooterViewStatus(int result, int card_type);

    public void notifyData()
    {
    }

    public void refresh()
    {
        notifyData();
    }

    protected void onLoadFailed(NativePageBase data)
    {
        // Ends the update before showing the failed view, matching the last step of the success
        // path.
        onUpdateEnd();
        showFailedPage(data);
    }

    protected void onLoadMore()
    {
        loadNextDbData();
    }

    protected abstract void handleNewData(NativePageBase data, int refresh_type);

    /**
     * Reads the last card of the held page. An empty or null card list leaves `mEndCardDbID`
     * unchanged, a trailing `TopCard` is skipped on purpose, and any other card only updates the
     * id if it implements `CardDbIdProvider`.
     */
    protected void loadNextDbData()
    {
        if (mHoldPage.getCards() != null && mHoldPage.getCards().size() > 0)
        {
            int size = mHoldPage.getCards().size();
            BaseCard baseCard = (BaseCard) mHoldPage.getCards().get(size - 1);
            if (baseCard instanceof TopCard)
            {
                // ignore
            }
            else if (baseCard instanceof CardDbIdProvider)
            {
                mEndCardDbID = ((CardDbIdProvider) baseCard).getCardDBId();
            }
        }
    }

    protected void initNextPageBundle(Bundle bundle)
    {
        // Uses the held page's version as the next page index and marks the URL build as a
        // next-page request; `mHoldPage` must be non-null here.
        bundle.putLong("KEY_PAGEINDEX", mHoldPage.getVersion());
        bundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    public void onUpdate()
    {
        initRefreshBundle();
        // Pull-to-refresh path: `isPull` is true, so the visible state is left to the pull
        // indicator.
        tryObtainDataWithNet(false, true);
    }

    public void onUpdateEnd()
    {

    }

    public void reLoadData()
    {
        initRefreshBundle();
        // Runs after `initRefreshBundle` so a subclass can create `mHoldPage` there first. In this
        // base class `mHoldPage` must already exist.
        mHoldPage.setMaxCount(1000);
        tryObtainDataWithNet(false, false);
    }

    protected void initRefreshBundle()
    {
    }

    protected void tryObtainDataWithNet(boolean showRedMsg, boolean isPull)
    {
        // When the call is not from a pull, a true return from `loadPage` shows content
        // immediately. A false return shows the loading view until the handler message arrives.
        boolean loaded = NativePageLoader.getInstance().loadPage(getApplicationContext(), mHoldPage, mHandler, false);
        if (!isPull)
        {
            if (loaded)
            {
                showSuccessPage();
            }
            else
            {
                showLoadingPage();
            }
        }
    }

    public void showLoadingPage()
    {
        showBasicLoadingView();
    }

    protected void showBasicLoadingView()
    {

    }

    public void showFailedPage(NativePageBase data)
    {
        showBasicFailedView();
    }

    protected void showBasicFailedView()
    {

    }

    public void showSuccessPage()
    {
        showBasicSuccessView();
    }

    protected void showBasicSuccessView()
    {

    }

    protected boolean canReleasePullDown()
    {
        // The pull-down indicator may only be released when neither a DB load nor a network load
        // is still in flight.
        return !isDBLoading && !isNetLoading;
    }

    public boolean isFrameworkReady()
    {
        return mIsFrameworkReady;
    }
}

/*
 * Base for a tab fragment that shows a list of cards built from a page object loaded through
 * NativePageLoader. tryObtainDataWithNet either fills the list at once or clears it and shows a
 * loading view. A later 500001 message on the handler hands the fetched page to mHoldPage, hides
 * loading, stops the pull-down refresh and rebinds the adapter. A refresh request from doFunction
 * becomes a delayed 10000508 message that only redraws the adapter. The views and mHoldPage are
 * used without null checks, so subclasses must set them before loading starts.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.module.bookstore.qnative.NativePageLoader;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.pullupdownlist.XListView;

/**
 * 发现-Tab
 * 
 */
public abstract class NativeBookStoreConfigFindPageBaseFragment extends ReaderBaseFragment implements EventListener {	

    protected static final int OPT_ENTER = 0;
    
    
    protected static final int OPT_DOWN = 1;

    /**
     * 页面加载Loading
     */
    protected View mLoadingProgress = null;
    
    /**
     * 页面失败Layout
     */
    protected View mFailedLayout = null;

    /**
     * CardList
     */
    protected XListView mCardListView;
    
    /**
     * CardList适配器
     */
    protected BookStoreListAdapter mAdapter;
    
    protected SwipeRefreshLayout mPullDownView;

    /**
     * 网络请求持有page对象
     */
    protected BaseNativePage mHoldPage = null;
    
    /**
     * Set to true only when a fetched page arrives while the pull-down view exists; nothing in
     * this class sets it back.
     */
    protected boolean mIsNetSucess = false;
    protected TextView toastView;
    
    protected void hideFailedPage() {
        mFailedLayout.setVisibility(View.GONE);
    }
    
    /**
     * Gives mHoldPage to the adapter, then attaches the adapter anew when it asks for a reset or
     * the list has none yet, otherwise only signals a data change. notifyView is the subclass hook
     * run afterwards, and nothing happens without an adapter.
     */
    public void notifyData() {
        if(null != mAdapter) {
            mAdapter.setPage(mHoldPage);
            if (mAdapter.needReset() || mCardListView.getAdapter() == null) {
            	mCardListView.setAdapter(mAdapter);
			} else {
			    mAdapter.notifyDataSetChanged();				
			}
            notifyView();
        }
    }

    protected void clearData() {
        if(null != mAdapter) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
    }
    
    protected void showLoadingPage(){        
        hideFailedPage();
        mCardListView.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
    }
    
    protected void hideLoadingPage() {
        hideFailedPage();
        mCardListView.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.GONE);
    }
    
    public void notifyView() {
        
    }    
    
    protected void showFailedPage() {
        // With cards already visible, a failure only shows a toast on the pull-down view and keeps
        // the old list. Otherwise the loading view is hidden and the full failure layout is shown.
        if(mCardListView !=null && mCardListView.getCount() > 0 && mCardListView.getVisibility()==View.VISIBLE){
        	 mPullDownView.showToast(getApplicationContext().getResources()
        			 .getString(R.string.pulldownview_failed),toastView);
        }else{
        	 if (null != mLoadingProgress)
                 mLoadingProgress.setVisibility(View.GONE);
             mFailedLayout.setVisibility(View.VISIBLE);
        }
    }
    
    
    
    @Override
    public void IOnResume() {
        super.IOnResume();
    }
    
    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean ret = true;
        switch (msg.what) {
            case 500001:
                try {
                    if(null != msg.obj){
                        BaseNativePage page = (BaseNativePage)msg.obj;
                        // The result goes through mHoldPage.copyFrom instead of replacing the
                        // reference, so the adapter and loader keep the same page object.
                        mHoldPage.copyFrom(page);
                    }

                    hideLoadingPage();
                    if(mPullDownView != null) {
                    	mIsNetSucess = true;
                    	mPullDownView.setRefreshing(false);
                    }
                    onUpdateEnd();
                    notifyData();
                } catch (Exception e) {
                    MonitorLog.e("NativeBookStoreConfigBaseActivity", e.getMessage());
                }
                break;
            case 10000508:
                if(null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
                ret = true;
                break;
            default:
                ret = super.handleMessageImp(msg);
        }
        return ret;
    }

    public void onUpdateEnd() {
        if (mPullDownView != null) {
            mPullDownView.setRefreshing(false);
        }
        CommStat.report(53, 2);
    }
    
    protected void tryObtainDataWithNet(boolean reLoadWithoutCache,boolean pullDownToRefreash){
    	// A true result is treated as data already present in mHoldPage, so the list is shown at
    	// once; false clears the list and shows the loading view. A pull-down refresh skips both
    	// branches and leaves the current list on screen.
    	boolean loadDataFromCacheScuess = NativePageLoader.getInstance().loadData(getContext(),mHoldPage,mHandler,reLoadWithoutCache);     	
    	if(!pullDownToRefreash) {
	        if(loadDataFromCacheScuess) {
	        	//先用缓存数据设置adapter
	        	notifyData();
	        	hideLoadingPage();
	        } else {
	        	//拿不到缓存数据，先清空数据
	        	clearData();
	        	showLoadingPage();
	        }
    	}
    }
    
    
    public void reLoadData() {
    	// Takes the full-screen loading path with a max count of 1000.
    	mHoldPage.setMaxCount(1000);
        tryObtainDataWithNet(false,false);
    }
    
    
    public void onUpdate(){
    	// Takes the pull-down path with a max count of 0x3E9, which is 1001; neither call bypasses
    	// the cache.
    	mHoldPage.setMaxCount(0x3E9);
        tryObtainDataWithNet(false,true);
    }
	
    @Override
    public void doFunction(Bundle bundle) {
        String function_type = bundle.getString("function_type");
        // Only a PARA_TYPE_REFRESH bundle with an adapter present posts the redraw, delayed by 100
        // ms; other function types are ignored.
        if("PARA_TYPE_REFRESH".equals(function_type)) {
            if (null != mAdapter) {
                mHandler.sendEmptyMessageDelayed(10000508, 100);
            }
        }
    }

}

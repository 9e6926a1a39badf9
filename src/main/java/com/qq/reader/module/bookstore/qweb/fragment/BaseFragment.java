package com.qq.reader.module.bookstore.qweb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.qq.reader.ReaderApplication;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

/**
 * Base of the app's fragments. Messages on mHandler go to handleMessageImp. Data loads once, on
 * create or when a pager asks (executeLoadData), through onPreLoad, onLoading and onLoadFinished.
 * IOnResume and IOnPause run when the fragment resumes or pauses while the user sees it; a pager
 * page hears onFragmentResume and onFragmentPause when it is shown or hidden.
 */
public class BaseFragment extends Fragment implements Handler.Callback {

    /**
     * Told when the fragment's content finished loading.
     */
    public interface LoadListener {
        void onLoadingFinished(Bundle bundle);
    }

    private static final long LOAD_DELAY_MILLIS = 500;

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.handleMessage(msg);
        }
    };

    /**
     * The page a child pager shows now; it is told when this fragment resumes or pauses.
     */
    public BaseFragment mCurrentChildFragment;

    private HashMap<String, Object> hashArguments;
    private String title;
    private boolean autoLoadOnCreate = true;
    private boolean dataLoaded = false;
    private boolean callOnResumed = false;

    private final Runnable loadDataRunnable = new Runnable() {
        @Override
        public void run() {
            executeLoadData();
        }
    };

    /**
     * Messages sent to mHandler. Returns true when the message was handled.
     */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    /**
     * mHandler and a handler made on the fragment itself (new WeakReferenceHandler(this)) hand
     * their messages here; a fragment that does not take them here takes them in handleMessageImp.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return handleMessageImp(msg);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Context getApplicationContext() {
        return ReaderApplication.getApplicationImp();
    }

    public void setHashArguments(HashMap<String, Object> arguments) {
        hashArguments = arguments;
    }

    public HashMap<String, Object> getHashArguments() {
        return hashArguments;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns true when the fragment took the back key itself.
     */
    public boolean onBackPress() {
        return false;
    }

    public void setAutoLoadOnCreate(boolean autoLoad) {
        autoLoadOnCreate = autoLoad;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (autoLoadOnCreate) {
            executeLoadData();
        }
    }

    /**
     * Loads the data unless it was loaded already.
     */
    public void executeLoadData() {
        mHandler.removeCallbacks(loadDataRunnable);
        if (dataLoaded) {
            return;
        }
        dataLoaded = true;
        onPreLoad();
        onLoading();
        onLoadFinished();
    }

    public void executeLoadDataWithDelay() {
        mHandler.removeCallbacks(loadDataRunnable);
        if (!dataLoaded) {
            mHandler.postDelayed(loadDataRunnable, LOAD_DELAY_MILLIS);
        }
    }

    /**
     * Drops a delayed load that has not started yet.
     */
    public void cancleLoadData() {
        mHandler.removeCallbacks(loadDataRunnable);
    }

    public void onPreLoad() {
    }

    public void onLoading() {
    }

    public void onLoadFinished() {
    }

    public boolean hasCallOnResumed() {
        return callOnResumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        callOnResumed = true;
        if (getUserVisibleHint() && !isHidden()) {
            IOnResume();
        }
        if (mCurrentChildFragment != null) {
            mCurrentChildFragment.dispatchShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        callOnResumed = false;
        if (getUserVisibleHint() && !isHidden()) {
            IOnPause();
        }
        if (mCurrentChildFragment != null) {
            mCurrentChildFragment.dispatchOnHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        StatProxy.setPageHidden(this, hidden);
        if (isResumed()) {
            if (hidden) {
                IOnPause();
            } else {
                IOnResume();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        StatProxy.setPageVisible(this, isVisibleToUser);
        setPageExposureFromFragment(isVisibleToUser);
    }

    /**
     * A pager shows (expose) or hides the page.
     */
    public void setPageExposureFromFragment(boolean expose) {
    }

    /**
     * The fragment resumed, or came back into view, while the user sees it.
     */
    public void IOnResume() {
        StatProxy.onPageResume(this);
    }

    /**
     * The fragment paused, or went out of view.
     */
    public void IOnPause() {
        StatProxy.onPagePause(this);
    }

    /**
     * A pager shows this page.
     */
    public void dispatchShow() {
        onFragmentResume();
    }

    /**
     * A pager hides this page.
     */
    public void dispatchOnHide() {
        onFragmentPause();
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(loadDataRunnable);
        super.onDestroy();
    }
}

package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;

/**
 * A fragment that shows one native page (mHoldPage) and keeps the page's arguments across a
 * re-creation: onFirstTimeLaunched runs on a fresh start, onRestoreState with what onSaveState
 * kept.
 */
public abstract class NativePageAutoSaveStateFragment extends ReaderBaseFragment implements EventListener {

    public BaseNativePage mHoldPage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            onFirstTimeLaunched();
        } else {
            onRestoreState(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    protected void onFirstTimeLaunched() {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    protected void onSaveState(Bundle outState) {
    }

    /**
     * The page's data changed; subclasses redraw it.
     */
    public void notifyData() {
    }

    public void refresh() {
    }

    public Context getApplicationContext() {
        Activity activity = getActivity();
        return activity != null ? activity.getApplicationContext() : ReaderApplication.getApplicationImp();
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    /**
     * A card's request goes on to the screen that holds this page, when it listens.
     */
    @Override
    public void doFunction(Bundle bundle) {
        Activity activity = getActivity();
        if (activity instanceof EventListener) {
            ((EventListener) activity).doFunction(bundle);
        }
    }
}

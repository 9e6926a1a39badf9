package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;

/**
 * Base of the screens that show native pages of their own: the pages' cards call back to it
 * (EventListener), the loader's answers come to handleMessage, and the screen shows its loading,
 * content or failed state.
 */
public abstract class NativeBookStoreConfigBaseActivity extends ReaderBaseActivity implements EventListener, Handler.Callback {

    @Override
    protected boolean handleMessageImp(Message msg) {
        return handleMessage(msg) || super.handleMessageImp(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    protected void showLoading() {
    }

    protected void showContent() {
    }

    protected void showLoadFailed() {
    }

    protected void hideLoadFailed() {
    }

    /**
     * function_type 0 opens the page that the bundle names, 4 reloads: the page hosts' one step.
     */
    @Override
    public void doFunction(Bundle bundle) {
        NativeBookStoreTwoLevelActivity.doFunction(this, null, bundle);
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }
}

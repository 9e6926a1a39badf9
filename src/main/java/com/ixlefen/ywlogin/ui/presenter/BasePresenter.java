package com.ixlefen.ywlogin.ui.presenter;

/**
 * A presenter that calls back into its view only while the view is attached.
 */
public class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public V getView() {
        return mView;
    }
}

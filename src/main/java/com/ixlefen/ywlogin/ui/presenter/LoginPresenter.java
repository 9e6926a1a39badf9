/*
 * Connects a login view to LoginModel. The constructor attaches the view, registers itself as the
 * view's presenter and as the model's callback, and builds the model from the view's activity.
 * Account and web-token logins are forwarded to the model, and each model callback is passed to
 * the matching view method only while a view is attached.
 */
package com.ixlefen.ywlogin.ui.presenter;

import com.ixlefen.ywlogin.ui.contract.ILoginContract;
import com.ixlefen.ywlogin.ui.model.LoginModel;

public class LoginPresenter extends BasePresenter<ILoginContract.View> implements ILoginContract.Presenter, LoginModel.ILoginCallBack {

    private LoginModel qdLoginUtil;

    public LoginPresenter(ILoginContract.View mView) {
        super.attachView(mView);
        mView.setPresenter(this);
        // The model is built from mView.getActivity(), so the view must already supply an activity
        // when the presenter is constructed.
        qdLoginUtil = new LoginModel(mView.getActivity());
        qdLoginUtil.setCallBack(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        if (qdLoginUtil != null) {
            // The view is released first, so any model result arriving in between is already
            // dropped by the isViewAttached guards.
            qdLoginUtil.setCallBack(null);
        }
    }

    @Override
    public void loginByAccount(String account, String password) {
        if (qdLoginUtil != null) {
            qdLoginUtil.pwdLogin(account, password);
        }
    }

    @Override
    public void loginByWebComplete(String token, long appid) {
        if (qdLoginUtil != null) {
            qdLoginUtil.webLogin(token, appid);
        }
    }

    @Override
    public void loginComplete() {

    }

    @Override
    public void onSuccess(boolean isCache) {
        // Model results can arrive after detachView; the guard drops them instead of calling into
        // a released view.
        if (isViewAttached()) {
            getView().onQDLoginSuccess(isCache);
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (isViewAttached()) {
            getView().onQDLoginError(errorMsg);
        }
    }

    @Override
    public void onMultiError() {
        if (isViewAttached()) {
            getView().onQDLoginMultiError();
        }
    }

    @Override
    public void onDialogStartToShow() {
        if (isViewAttached()) {
            getView().onQDLoginDialogStartToShow();
        }
    }

    @Override
    public void onDialogDismiss() {
        if (isViewAttached()) {
            getView().onQDLoginDialogDismiss();
        }

    }

    @Override
    public void onPublishMessage(String message) {
        if (isViewAttached()) {
            getView().onQDLoginPublishMessage(message);
        }
    }

    @Override
    public String getAccounts() {
        // Gives an empty string, never null, when no model exists.
        return qdLoginUtil != null ? qdLoginUtil.getAccounts() : "";
    }
}

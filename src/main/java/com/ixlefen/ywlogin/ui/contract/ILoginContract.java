/*
 * The View is handed its Presenter through setPresenter and receives login results and
 * loading-dialog events. The Presenter logs in with account and password, or with a web token and
 * appid, and detachView ends its link to the view.
 */
package com.ixlefen.ywlogin.ui.contract;

import com.ixlefen.ywlogin.ui.activity.BaseActivity;

/**
 * The yw account login screen and the presenter that logs in for it.
 */
public interface ILoginContract {

    interface View {

        void setPresenter(Presenter presenter);

        void onQDLoginSuccess(boolean loadingDialogIsExist);

        void onQDLoginError(String msg);

        void onQDLoginMultiError();

        void onQDLoginDialogStartToShow();

        void onQDLoginDialogDismiss();

        void onQDLoginPublishMessage(String publishDesc);

        BaseActivity getActivity();
    }

    interface Presenter {

        void loginByAccount(String account, String password);

        void loginByWebComplete(String token, long appid);

        void loginComplete();

        String getAccounts();

        void detachView();
    }
}

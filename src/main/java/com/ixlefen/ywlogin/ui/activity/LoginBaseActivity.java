/*
 * Connects the login presenter to the screens that extend this class. onCreate constructs a
 * LoginPresenter for this view, and the presenter reference is kept only once setPresenter is
 * called. Most presenter callbacks first dismiss the shared loading dialog, then show a toast or
 * the multi-login dialog, or record a result. setResult(int, boolean) records the result, tells
 * the presenter loginComplete unless the result is a cancel, and can finish.
 */
package com.ixlefen.ywlogin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.contract.ILoginContract;
import com.ixlefen.ywlogin.ui.dialog.DialogBuilder;
import com.ixlefen.ywlogin.ui.dialog.LoadingRechargeDialog;
import com.ixlefen.ywlogin.ui.dialog.MultiLoginErrorDialog;
import com.ixlefen.ywlogin.ui.presenter.LoginPresenter;

/**
 * Login activity base, connects the activity with the login presenter
 */

public class LoginBaseActivity extends BaseActivity implements ILoginContract.View {

    /**
     * Filled only by setPresenter, which casts the incoming presenter to LoginPresenter.
     */
    protected LoginPresenter mPresenter;
    /**
     * Set to true whenever a result is recorded through setResult(int, boolean).
     */
    protected boolean mAlreadySetResult = false;
    /**
     * Created lazily by showDialog and reused afterwards.
     */
    protected LoadingRechargeDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance isn't kept here; mPresenter stays null until setPresenter is called.
        new LoginPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Guarded because mPresenter is null if setPresenter never ran.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void setResult(int resultCode, boolean finish) {
        setResult(resultCode);
        mAlreadySetResult = true;
        // RESULT_OK or 1001 triggers loginComplete, while RESULT_CANCELED only records the result.
        if (resultCode != RESULT_CANCELED) {
            mPresenter.loginComplete();
        }
        if (finish) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            data.getStringExtra("ywKey");
                            data.getStringExtra("ywGuid");
                        }
                        break;
                    case RESULT_CANCELED:
                        // A cancelled result for request code 1000 shows the login-cancelled
                        // toast.
                        showToast(getString(R.string.ywlogin_login_cancel));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setPresenter(ILoginContract.Presenter presenter) {
        mPresenter = (LoginPresenter) presenter;
    }

    @Override
    public void onQDLoginSuccess(boolean loadingDialogIsExist) {
        dismissDialog();
        // When the FromSource extra equals "NewUserQA" the result code is 1001 instead of
        // RESULT_OK; the flag decides whether to finish.
        if ("NewUserQA".equals(getIntent().getStringExtra("FromSource"))) {
            setResult(1001, loadingDialogIsExist);
        } else {
            setResult(RESULT_OK, loadingDialogIsExist);
        }
    }

    @Override
    public void onQDLoginError(String msg) {
        dismissDialog();
        if (msg != null) {
            // A null message, or one containing the substring "9999", only dismisses the dialog
            // without a toast.
            if (msg.indexOf("9999") == -1) {
                showToast(msg);
            }
        }
    }

    @Override
    public void onQDLoginMultiError() {
        dismissDialog();
        showLoginErrorDialog(LoginBaseActivity.this);
    }


    /**
     * 当账号登陆出现验证失败，并且是由于同时登陆最大数量时，弹出
     */
    public static void showLoginErrorDialog(Context context) {
        // Static and taking a Context, so it can show the multi-login dialog from any screen.
        DialogBuilder dialog = new DialogBuilder(context);
        MultiLoginErrorDialog loginErrorDialog = new MultiLoginErrorDialog(context, dialog);
        dialog.setView(loginErrorDialog);
        dialog.show();
    }


    @Override
    public void onQDLoginDialogStartToShow() {
        dismissDialog();
    }

    /**
     * dialog被用户手动取消的时候，关闭loading框
     */
    @Override
    public void onQDLoginDialogDismiss() {
        dismissDialog();
    }

    /**
     * 登陆过程中出现问题，直接提示
     */
    @Override
    public void onQDLoginPublishMessage(String publishDesc) {
        dismissDialog();
        showToast(publishDesc);
    }

    /**
     * 返回当前activity
     */
    @Override
    public BaseActivity getActivity() {
        return this;
    }


    protected void showDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingRechargeDialog(this);
        }
        // Only one dialog instance exists, and it isn't re-shown while visible, so a second call
        // neither stacks dialogs nor changes the message.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.showDialog(msg);
        }
    }

    protected void dismissDialog() {
        // Does nothing when no dialog has been created or it is already hidden.
        if ((null != mLoadingDialog) && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected void showToast(String data) {
        Toast.makeText(this, data, Toast.LENGTH_LONG).show();
    }
}

package com.qq.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.qq.reader.common.charge.ChargeCallback;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginListener;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookFragmentActivity;
import com.qq.reader.view.ProgressListener;

/**
 * Base of the app's screens: a support FragmentActivity with a main-thread handler whose messages
 * go to handleMessageImp, a progress dialog, dialogs kept in fragments, and page statistics.
 */
public class ReaderBaseActivity extends HookFragmentActivity implements ProgressListener {

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        AnimationComm.applyPendingTransition(this);
    }

    private static final String FRAGMENT_DIALOG_TAG = "reader_fragment_dialog";

    /**
     * The request code under which LoginManager starts the login screen.
     */
    private static final int REQUEST_CODE_LOGIN = 4098;

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessageImp(msg);
        }
    };

    protected ProgressDialog mProgressDialog;

    private NightModeUtil mNightModeUtil;
    /**
     * The task to run once the login this screen starts has ended (see setLoginNextTask).
     */
    public LoginCallback2 mLoginNextTask;

    public ChargeCallback mChargeNextTask;
    private LoginListener mLoginListener;
    private int doAfterShareFinish;

    private boolean swipeBackEnable = true;
    private boolean useAnimation = true;
    private boolean useHomeSplash = true;

    /**
     * Messages sent to mHandler. Returns true when the message was handled.
     */
    protected boolean handleMessageImp(Message msg) {
        return false;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNightModeUtil().apply(true);
        StatProxy.onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatProxy.onPagePause(this);
    }

    public NightModeUtil getNightModeUtil() {
        if (mNightModeUtil == null) {
            mNightModeUtil = new NightModeUtil(this, true);
        }
        return mNightModeUtil;
    }

    /**
     * The task to run once the login this screen starts has ended; it hears 1 for a login.
     */
    public void setLoginNextTask(LoginCallback2 task) {
        mLoginNextTask = task;
    }

    /**
     * The task run when the next charge ends (the charge stand-in never completes one).
     */
    public void setChargeNextTask(ChargeCallback task) {
        mChargeNextTask = task;
    }

    /**
     * The listener told of the next login's success or failure.
     */
    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    /**
     * Opens the login screen; the next task and the login listener hear how it ended.
     */
    public void startLogin() {
        LoginManager.startLoginActivity(this, -1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (mLoginNextTask != null) {
                LoginCallback2 task = mLoginNextTask;
                mLoginNextTask = null;
                task.onLoginResult(resultCode == Activity.RESULT_OK ? 1 : 0);
            }
            if (mLoginListener != null) {
                LoginListener listener = mLoginListener;
                mLoginListener = null;
                if (resultCode == Activity.RESULT_OK) {
                    listener.onLoginSuccess(LoginDefine.getLoginType(this));
                } else {
                    listener.onLoginError(null, resultCode, LoginDefine.getLoginType(this));
                }
            }
        }
    }

    /**
     * What the screen does once a share it started has finished.
     */
    public void setDoAfterShareFinish(int action) {
        doAfterShareFinish = action;
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        progressCancel();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void showPorgress(String msg) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void progressCancel() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * Whether the layout fills the window, so a swipe from the edge may take the screen back.
     */
    protected boolean isLayoutFillWindow() {
        return true;
    }

    public void disableUseAnimation() {
        useAnimation = false;
    }

    public void disableUseHomeSplash() {
        useHomeSplash = false;
    }

    public boolean isNeedImmerseMode() {
        return true;
    }

    /**
     * The screen went into or out of immersive mode (status bar over the content).
     */
    public void onImmerseModeSwitched() {
    }

    /**
     * The dialog for id, built by subclasses; null when the screen has none for it.
     */
    protected Dialog createDialog(int id, Bundle args) {
        return null;
    }

    public void showFragmentDialog(int id) {
        showFragmentDialog(id, null);
    }

    /**
     * Shows createDialog(id, args) inside a DialogFragment, so it is rebuilt with the screen.
     */
    public void showFragmentDialog(int id, Bundle args) {
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        Dialog dialog = createDialog(id, args);
        if (dialog == null) {
            return;
        }
        ReaderDialogFragment fragment = new ReaderDialogFragment();
        fragment.dialog = dialog;
        Bundle bundle = new Bundle();
        bundle.putInt(ReaderDialogFragment.KEY_ID, id);
        bundle.putBundle(ReaderDialogFragment.KEY_ARGS, args);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), FRAGMENT_DIALOG_TAG);
        getSupportFragmentManager().executePendingTransactions();
    }

    public boolean isFragmentDialogShowing() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_DIALOG_TAG);
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing();
    }

    public String getUniqueTag() {
        return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    /**
     * Holds a dialog of the screen; it asks its screen for the dialog again when rebuilt.
     */
    public static class ReaderDialogFragment extends DialogFragment {
        static final String KEY_ID = "dialog_id";
        static final String KEY_ARGS = "dialog_args";

        Dialog dialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            if (dialog == null && activity instanceof ReaderBaseActivity) {
                dialog = ((ReaderBaseActivity) activity).createDialog(getArguments().getInt(KEY_ID),
                        getArguments().getBundle(KEY_ARGS));
            }
            return dialog != null ? dialog : new Dialog(activity);
        }
    }
}

/*
 * Sends the login screen's requests to YWLogin and turns their replies into Activity results,
 * error callbacks and an image-verification dialog. Each login method records mLoginType before
 * calling YWLogin with the shared ywCallBack. That callback uses mLoginType to decide whether to
 * save the account, where to route errors and how to submit a verification code. Password login
 * also keeps the name and password so the verification dialog can retry with them. A successful
 * password login moves the name to the front of a comma-separated account list in Config, and
 * phone login relies on the phone key returned by an earlier sendPhoneCode.
 */
package com.ixlefen.ywlogin.ui.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.reader.statistics.StatProxy;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.login.ImgValidateInterface;
import com.ixlefen.ywlogin.login.YWCallBack;
import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.activity.BaseActivity;
import com.ixlefen.ywlogin.ui.constans.LoginConstance;
import com.ixlefen.ywlogin.ui.dialog.DialogBuilder;
import com.ixlefen.ywlogin.ui.dialog.LoadingRechargeDialog;
import com.ixlefen.ywlogin.ui.utils.Config;
import com.ixlefen.ywlogin.ui.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginModel {
    /**
     * 密码登录
     */
    public static final int LOGIN_TYPE_PWD = 0;

    /**
     * 手机登录
     */
    public static final int LOGIN_TYPE_PHONE = 1;

    /**
     * QQ wtlogin 登录
     */
    public static final int LOGIN_TYPE_QQ_SDK_WT = 2;
    /**
     * 微信登录
     */
    public static final int LOGIN_TYPE_WX_SDK = 3;

    /**
     * Holds one of the LOGIN_TYPE constants once a login starts. The value -1 means none yet,
     * which matches no branch of the success handling in ywCallBack.
     */
    private int mLoginType = -1;

    private BaseActivity mActivity;
    private ILoginCallBack mLoginCallBack;
    private LayoutInflater inflater;
    private InputMethodManager imm;

    private ILoginMobileValidateCallBack mLoginMobileValidateCallBack;

    /**
     * Phone key from the last onSendPhoneCode reply, required by phoneLogin. The session key is
     * overwritten by each verification reply and each phone-code reply.
     */
    private String mPhoneKey;
    private String mSessionKey;

    String temp = "";
    boolean resetText = false;
    /**
     * Created by the first verification dialog and reused for later ones. mWebView points into the
     * view it currently shows.
     */
    private DialogBuilder dialogBuilder;

    private LoadingRechargeDialog loadingDilog;

    private int dialogType = -1;
    private String imageValidateCodeUrl = "";
    private WebView mWebView;

    private int loginErrorCount = 0;
    private String userName = "";
    private String passWord = "";

    /**
     * 图片验证码 回调
     */
    private ImgValidateInterface imgValidateInterface;

    private String guId;

    public LoginModel(BaseActivity activity) {
        super();
        mActivity = activity;
        inflater = LayoutInflater.from(mActivity);
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingDilog = new LoadingRechargeDialog(mActivity);
    }

    public void setmLoginType(int loginType) {
        mLoginType = loginType;
    }

    public void setCallBack(ILoginCallBack mLoginCallBack) {
        this.mLoginCallBack = mLoginCallBack;
    }

    public void setMobileValidateCallBack(ILoginMobileValidateCallBack mLoginMobileValidateCallBack) {
        this.mLoginMobileValidateCallBack = mLoginMobileValidateCallBack;
    }

    /**
     * 密码登录
     *
     * @param loginName 登录名
     * @param password  密码
     */
    public void pwdLogin(String loginName, String password) {
        // Kept in fields because imageVerifyLogin resends them after an image check, and
        // saveAccount stores the name on success.
        userName = loginName;
        passWord = password;
        mLoginType = LOGIN_TYPE_PWD;
        YWLogin.pwdLogin(mActivity, userName, passWord, ywCallBack);
    }

    /**
     * 保存账号
     */
    private void saveAccount(String account) {

        // Stores accounts newest first with no duplicates. Traced: with "a,b" saved, account "b"
        // splits to [a, b] and is found; deleteOldData leaves "a", so "b,a" is written. Account
        // "c" gives "c,a,b", and a blank account changes nothing.
        if (!StringUtil.isBlank(account)) {
            String accounts = getAccounts();
            if (!StringUtil.isBlank(accounts)) {
                // A single saved entry that differs from the account is prepended without
                // splitting. A single entry equal to it falls to the branch below, where removal
                // leaves an empty string and only the account is saved.
                if (!accounts.contains(",") && !accounts.equals(account)) {

                    Config.getInstance().SetSetting("userAccount", account + "," + accounts);

                } else {
                    String[] oldAccounts = accounts.split(",");
                    boolean isExist = userAccountisAlreadyExist(oldAccounts, account);
                    if (isExist) {//如果包含了之前保存的
                        String afterDeleteData = deleteOldData(oldAccounts, account);
                        Config.getInstance().SetSetting("userAccount", afterDeleteData.isEmpty() ? account : account + "," + afterDeleteData);


                    } else {
                        Config.getInstance().SetSetting("userAccount", account + "," + accounts);
                    }


                }
            } else {
                // Nothing has been saved yet, so the list becomes the account alone.
                Config.getInstance().SetSetting("userAccount", account);
            }
        }


    }

    /**
     * 删除之前保存过的数据
     */
    private String deleteOldData(String[] oldAccounts, String account) {
        // Rejoins the entries with commas after dropping the first entry equal to the account; any
        // later duplicate of it stays. For [a, b, c] and b the result is "a,c", and for [a] and a
        // it is empty.
        ArrayList<String> accountList = new ArrayList<>();
        StringBuilder newAccount = new StringBuilder();
        for (int i = 0; i < oldAccounts.length; i++) {
            accountList.add(oldAccounts[i]);
        }
        accountList.remove(account);
        for (int i = 0; i < accountList.size(); i++) {
            if (i == accountList.size() - 1) {//add的时候后面不要逗号
                newAccount.append(accountList.get(i));
            } else {
                newAccount.append(accountList.get(i));
                newAccount.append(",");
            }

        }
        return newAccount.toString();
    }


    /**
     * 当前用户是否之前保存过
     */
    private boolean userAccountisAlreadyExist(String[] oldAccounts, String account) {
        // Exact, case-sensitive comparison against each saved entry, stopping at the first match.
        boolean isExist = false;
        for (int i = 0; i < oldAccounts.length; i++) {
            if (account.equals(oldAccounts[i])) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }


    public String getAccounts() {
        // Comma-separated and newest first, or an empty string when nothing has been saved.
        return Config.getInstance().GetSetting("userAccount", "");
    }


    /**
     * QQ 登录
     *
     * @param openId      qq 登录openid
     * @param accessToken qq登录accessToken
     */
    public void qqLogin(String openId, String accessToken) {
        mLoginType = LOGIN_TYPE_QQ_SDK_WT;
        YWLogin.qqNativeLoginBySdk(accessToken, openId,0, ywCallBack);
    }

    /**
     * 手机登录
     *
     * @param phone   手机号
     * @param vercode 验证码
     */
    public void phoneLogin(String phone, String vercode) {
        mLoginType = LOGIN_TYPE_PHONE;
        // Uses mPhoneKey from the earlier sendPhoneCode reply. If that reply never arrived,
        // mPhoneKey is still null here.
        YWLogin.phoneLogin(mPhoneKey, vercode, phone, ywCallBack);
    }

    public void sendPhoneCode(String phoneNum, int busyType) {
        // Leaves mLoginType unchanged, so a failure here is routed by whichever login type was set
        // last. A success arrives in onSendPhoneCode.
        YWLogin.sendPhoneCode(mActivity, phoneNum, busyType, 1, ywCallBack);
    }

    public void webLogin(String url, long appId) {

    }

    /**
     * 微信第三方登录
     */
    public void weixinConnectLoginBySdk(String code, String token) {
        mLoginType = LOGIN_TYPE_WX_SDK;
        YWLogin.weixinConnectionLoginBySdk(code, token, ywCallBack);
    }

    /**
     * One callback serves every request this model sends, so its behavior depends on mLoginType at
     * the moment each reply arrives.
     */
    private YWCallBack ywCallBack = new DefaultYWCallback() {

        @Override
        public void onSuccess(JSONObject response) {
            // A null response, or one without a data object, is dropped with neither a result nor
            // an error callback.
            if (response == null) {
                return;
            }
            //登录信息
            JSONObject json = response.optJSONObject("data");
            if (json == null) {
                return;
            }
            String ywKey = json.optString("ywKey");
            // optLong yields 0 when ywGuid is missing. This local is separate from the guId field.
            long guId = json.optLong("ywGuid");


            //返回登录数据
            if (mLoginType == LOGIN_TYPE_PHONE
                    || mLoginType == LOGIN_TYPE_PWD
                    || mLoginType == LOGIN_TYPE_QQ_SDK_WT
                    || mLoginType == LOGIN_TYPE_WX_SDK
                    ) {

                // Only the four known login types produce a result, and only password login saves
                // the account name.
                if (mLoginType == LOGIN_TYPE_PWD) {
                    saveAccount(userName);
                }
                Intent intent = new Intent();
                intent.putExtra(LoginConstance.YWKEY, ywKey);
                intent.putExtra(LoginConstance.YWGUID, guId);
                // RESULT_OK carries the key and the guid. The Activity finishes 500 ms later
                // through a posted runnable.
                mActivity.setResult(Activity.RESULT_OK, intent);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.finish();
                    }
                }, 500);
            }

        }


        @Override
        public void onError(int code, String msg) {
            // Phone-login errors go to the mobile-validate callback and all other types go to the
            // login callback. Each gets the message followed by the code in parentheses, so "fail"
            // with code 5 becomes "fail(5)".
            if (mLoginType == LOGIN_TYPE_PHONE) {
                if (mLoginMobileValidateCallBack != null) {
                    mLoginMobileValidateCallBack.onError(msg + "(" + code + ")");
                }
            } else {
                if (mLoginCallBack != null) {
                    mLoginCallBack.onError(msg + "(" + code + ")");
                }
            }

        }

        @Override
        public void doValidate(ImgValidateInterface imgValidateInterface, String tip, String sessionKey) {
            // Keeps the validator so that tap-to-refresh and phone-login submission in the dialog
            // can use it.
            LoginModel.this.imgValidateInterface = imgValidateInterface;
            mSessionKey = sessionKey;
            if (!TextUtils.isEmpty(tip)) {
                // When a dialog is already built and showing, the new tip loads into its existing
                // WebView. Otherwise a fresh dialog is set up.
                if (dialogBuilder != null && (dialogBuilder == null || dialogBuilder.isShowing())) {
                    mWebView.loadUrl(tip);
                } else {
                    showValidateCodeDialog(tip);
                }
            }
        }

        @Override
        public void onVerifyCodeLogin(String sessionkey, String imgUrl) {
            // Works like doValidate but stores no validator. A later tap on the image therefore
            // reloads the URL unless an earlier doValidate left one.
            mSessionKey = sessionkey;
            if (!TextUtils.isEmpty(imgUrl)) {
                if (dialogBuilder != null && (dialogBuilder == null || dialogBuilder.isShowing())) {
                    mWebView.loadUrl(imgUrl);
                } else {
                    showValidateCodeDialog(imgUrl);
                }
            }
        }

        @Override
        public void onGetPhoneArea(JSONArray jsonArray) {
        }

        @Override
        public void onCheckAccount(boolean isSame) {
        }

        @Override
        public void onSendPhoneCode(String phoneKey) {
            // Passes the current session key back in, so only the phone key changes.
            onSendPhoneCheckCode(phoneKey, mSessionKey);
        }

        public void onSendPhoneCheckCode(String phoneKey, String sessionKey) {
            mPhoneKey = phoneKey;
            mSessionKey = sessionKey;
            // The mobile-validate callback receives the session key, not the phone key.
            if (mLoginMobileValidateCallBack != null) {
                mLoginMobileValidateCallBack.onSuccess(mSessionKey);
            }
        }

        @Override
        public void onAutoCheckLoginStatus(int isSucess, String errorInfo, JSONObject returnObject) {

        }

        @Override
        public void onGetValidateCode(String phoneCheckCode, String authCode, boolean isGetByCall) {

        }

        @Override
        public void onReSendEmail(String ywGuid) {

        }
    };

    private void showValidateCodeDialog(String codeUrl) {

        // Nothing is shown for a finishing Activity.
        if (mActivity.isFinishing()) {
            return;
        }

        View view = inflater.inflate(R.layout.ywlogin_login_image_validate_view, null);

        final EditText mEditText = (EditText) view.findViewById(R.id.image_validate_edittext);
        mWebView = (WebView) view.findViewById(R.id.mValidateCodeWebView);
        // Each call inflates a new layout, so mWebView is replaced by the new view before any URL
        // loads.
        removeJsInterface(mWebView);
        final TextView okBtn = (TextView) view.findViewById(R.id.ok);
        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);


        if (dialogBuilder == null) {
            dialogBuilder = new DialogBuilder(mActivity);
        }

        dialogBuilder.setViewNoPadding(view);
        // Replaced on each call, so only the latest listener reports dismissal.
        dialogBuilder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (mLoginCallBack != null) {
                    mLoginCallBack.onDialogDismiss();
                }
            }

        });
        dialogBuilder.show();

        // onDialogStartToShow is called after show() returns.
        if (mLoginCallBack != null) {
            mLoginCallBack.onDialogStartToShow();
        }

        // Stays disabled until the code field has text.
        okBtn.setEnabled(false);
        mWebView.loadUrl(codeUrl);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Releasing a touch asks the validator for a new image, or reloads the URL
                    // this dialog was opened with when no validator is set.
                    case MotionEvent.ACTION_UP:
                        if (imgValidateInterface != null) {
                            imgValidateInterface.reGetImgValidateCode(ywCallBack);
                        } else {
                            mWebView.loadUrl(codeUrl);
                        }
                        break;
                    default:
                        break;
                }

                // Any touch also moves focus to the code field. Returning false leaves the
                // WebView's own touch handling intact.
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                return false;
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String validCode = mEditText.getText().toString().trim();
                // Password login resends name, password and session key along with the code, while
                // phone login submits through the validator. For other types nothing is sent, but
                // the dialog still closes.
                if (mLoginType == LOGIN_TYPE_PWD) {
                    YWLogin.imageVerifyLogin(mActivity, userName, passWord, mSessionKey, validCode, ywCallBack);
                } else if (mLoginType == LOGIN_TYPE_PHONE) {
                    if (imgValidateInterface != null) {
                        imgValidateInterface.doValidate(mSessionKey, validCode, ywCallBack);
                    }
                }
                if (dialogBuilder.isShowing()) {
                    dialogBuilder.dismiss();
                }
                StatProxy.onClick(v);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel is reported as an error carrying the localized cancel text, and then the
                // dialog closes.
                if (mLoginCallBack != null) {
                    mLoginCallBack.onError(mActivity.getString(R.string.ywlogin_login_cancel));
                }
                if (dialogBuilder.isShowing()) {
                    dialogBuilder.dismiss();
                }
                StatProxy.onClick(v);
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables OK again, including after the user deletes every character.
                if (s.length() > 0) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // 键盘动作：下一项时清除焦点，完成时收起软键盘
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Next only clears focus and Done hides the keyboard. Both report the action as
                // handled, and any other action falls through.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mEditText.clearFocus();
                    result = true;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    result = true;
                }
                return result;
            }
        });
        // 焦点变化时显示软键盘
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, sets the dialog window to keep the soft
                // keyboard visible.
                if (dialogBuilder != null) {
                    dialogBuilder.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    /**
     * 移除webView中系统默认注入的JS接口
     */
    public void removeJsInterface(WebView webView) {
        // Removes three JavaScript interface names from the given WebView; showValidateCodeDialog
        // calls this before loading any URL.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Listener for the phone flow: onError receives the formatted "message(code)" text and
     * onSuccess receives the session key.
     */
    public interface ILoginMobileValidateCallBack {
        void onError(String p0);

        void onSuccess(String p0);
    }

    /**
     * Screen-level listener. This model calls only onDialogDismiss, onDialogStartToShow and
     * onError, the last also for the cancel text.
     */
    public interface ILoginCallBack {
        void onDialogDismiss();

        void onDialogStartToShow();

        void onError(String p0);

        void onMultiError();

        void onPublishMessage(String p0);

        void onSuccess(boolean p0);
    }

}

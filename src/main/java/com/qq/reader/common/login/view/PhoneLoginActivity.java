/*
 * Screen for signing in with a phone number and an SMS verification code. Input filters and text
 * watchers keep both fields digit-only and decide when the buttons are enabled. One click listener
 * hands the send and login requests to PhoneLoginHelper, together with the activity's mHandler.
 * Results come back as messages on that handler, and handleMessageImp turns them into field state,
 * error text, a resend countdown, a dialog, or finishing with a result. The verifyCodeSent flag is
 * set only by message 4013 and cleared only by message 4014, and it gates whether a typed code can
 * enable login.
 */
package com.qq.reader.common.login.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.helper.PhoneLoginHelper;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.UiUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;

public class PhoneLoginActivity extends ReaderBaseActivity {
    /**
     * The code field's watcher needs this to be true before a 6-character code enables login. A
     * code typed before message 4013 arrives therefore leaves the button disabled until the field
     * is edited again.
     */
    private boolean verifyCodeSent;
    private EditText phoneNumber;
    private EditText phoneVerify;
    private TextView loginBtn;
    private TextView sendVerifyBtn;
    private TextView errorMsgTips1;
    private TextView errorMsgTips2;
    private CheckBox userAgreementCheckbox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initViews();
    }

    private void initViews() {
        loginBtn = findViewById(R.id.login_btn);
        sendVerifyBtn = findViewById(R.id.send_verify_btn);
        phoneNumber = findViewById(R.id.phone_number);
        phoneVerify = findViewById(R.id.phone_verify);

        // Length 11 plus the digit filter means the watcher below sees only digit strings of up to
        // 11 characters. The button enables at exactly 11 digits: 12345678901 enables it and
        // 1234567890 does not.
        phoneNumber.setFilters(createInputFilters(11));
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString().trim();
                if (TextUtils.isDigitsOnly(phone) && phone.length() == 11) {
                    sendVerifyBtn.setEnabled(true);
                } else {
                    sendVerifyBtn.setEnabled(false);
                }
            }
        });

        phoneVerify.setFilters(createInputFilters(6));
        phoneVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both conditions are rechecked on each edit, so deleting one digit of a 6-digit
                // code disables login again.
                if (s.toString().length() == 6 && verifyCodeSent) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });

        // One listener serves the send, login and back buttons, dispatching on view id.
        // userAgreementCheckbox is assigned later in initViews, which works because the listener
        // reads it only when a click arrives.
        DebouncedClickListener debouncedClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.send_verify_btn:
                        PhoneLoginHelper.getInstance().sendPhoneCode(PhoneLoginActivity.this,
                            phoneNumber.getText().toString(), mHandler);

                        // start the 60 second resend countdown
                        Message msg = mHandler.obtainMessage(212);
                        // The countdown starts as soon as the send request is handed off, without
                        // waiting for message 4013 or 4014.
                        msg.obj = 60;
                        mHandler.sendMessage(msg);
                        break;
                    case R.id.login_btn:
                        // The agreement check runs first, so with the box unchecked a click only
                        // shows a toast and skips both the request and hiding the keyboard.
                        if(!userAgreementCheckbox.isChecked()){
                            CustomToast.makeToast(ReaderApplication.getApplicationImp(),
                                    "请先同意用户协议", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (loginBtn.isEnabled()) {
                            PhoneLoginHelper.getInstance().phoneLogin(PhoneLoginActivity.this,
                                    phoneNumber.getText().toString().trim(), phoneVerify.getText().toString().trim(), mHandler);
                            // The loading label and disabled state block a second request while
                            // one is pending; message 4016, or 4017 with a null obj, restores
                            // them.
                            loginBtn.setText(R.string.accounts_loading);
                            loginBtn.setEnabled(false);
                        }
                        UiUtils.KeyboardUtils.hideSoftInput(phoneVerify.getWindowToken(), PhoneLoginActivity.this);
                        break;
                    case R.id.profile_header_left_back:
                        UiUtils.KeyboardUtils.hideSoftInput(phoneVerify.getWindowToken(), PhoneLoginActivity.this);
                        // Back reports RESULT_CANCELED to the caller; the keyboard is hidden here
                        // and again by the overridden finish().
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        loginBtn.setOnClickListener(debouncedClickListener);
        sendVerifyBtn.setOnClickListener(debouncedClickListener);
        loginBtn.setEnabled(false);
        sendVerifyBtn.setEnabled(false);

        findViewById(R.id.profile_header_left_back).setOnClickListener(debouncedClickListener);
        ((TextView) findViewById(R.id.profile_header_title)).setText("手机号登录");

        errorMsgTips1 = findViewById(R.id.error_msg_tips_1);
        errorMsgTips2 = findViewById(R.id.error_msg_tips_2);
        userAgreementCheckbox = findViewById(R.id.user_agreement_checkbox);
        findViewById(R.id.user_agreement_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openUserAgreement(PhoneLoginActivity.this);
                StatProxy.onClick(v);
            }
        });

        findViewById(R.id.user_private_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openPrivacyPolicy(PhoneLoginActivity.this);
                StatProxy.onClick(v);
            }
        });

        findViewById(R.id.agree_first_line).setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Cases 4013 and 212 return true directly. Every other case, handled or not, falls through
        // to the base class's handleMessageImp, whose result is returned.
        switch (msg.what) {
            case 4013:
                String verifyTips = (String) msg.obj;
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), verifyTips, Toast.LENGTH_SHORT).show();
                errorMsgTips1.setText("");
                errorMsgTips1.setVisibility(View.INVISIBLE);
                verifyCodeSent = true;
                return true;
            case 4014:
                // A -10006 code in arg1 gets fixed text. Any other failure shows the String in obj
                // with arg1 after a colon. A non-String obj shows nothing new but still clears
                // verifyCodeSent.
                if (msg.arg1 == -10006) {
                    errorMsgTips1.setText("请输入正确的手机号码");
                    errorMsgTips1.setVisibility(View.VISIBLE);
                } else if (msg.obj instanceof String) {
                    errorMsgTips1.setText(msg.obj + ":" + msg.arg1);
                    errorMsgTips1.setVisibility(View.VISIBLE);
                }
                verifyCodeSent = false;
                break;
            case 212:
                // obj holds the seconds left. Starting from 60, the button at once shows 59 and a
                // message carrying 59 is posted a second later. When the message carrying 0
                // arrives, about 60 seconds after the first, the button is re-enabled with its
                // original label.
                int left = (int) msg.obj;
                if (left > 0) {
                    sendVerifyBtn.setEnabled(false);
                    // A fresh Message is obtained instead of resending msg, because the Looper
                    // recycles a message once it has been dispatched.
                    Message newMsg = mHandler.obtainMessage();
                    newMsg.what = msg.what;
                    newMsg.obj = left - 1;
                    sendVerifyBtn.setText("已发送(" + newMsg.obj + "秒)");
                    mHandler.sendMessageDelayed(newMsg, 1000);
                } else {
                    sendVerifyBtn.setEnabled(true);
                    sendVerifyBtn.setText("发送验证码");
                }
                return true;
            case 4015:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 4016:
                if (msg.obj instanceof String) {
                    errorMsgTips2.setVisibility(View.VISIBLE);
                    errorMsgTips2.setText(msg.obj + ":" + msg.arg1);
                } else {
                    errorMsgTips2.setVisibility(View.VISIBLE);
                    errorMsgTips2.setText("正确的验证码为6位数字");
                }
                loginBtn.setText(R.string.login);
                // Login is re-enabled only if the code field still holds 6 characters;
                // verifyCodeSent is not consulted here.
                if (phoneVerify.getText().toString().length() == 6) {
                    loginBtn.setEnabled(true);
                }
                break;
            case 4017:
                // With a null obj, the button is restored as in 4016 and a network-error toast is
                // shown.
                if (msg.obj == null) {
                    loginBtn.setText(R.string.login);
                    if (phoneVerify.getText().toString().length() == 6) {
                        loginBtn.setEnabled(true);
                    }
                    CustomToast.makeToast(PhoneLoginActivity.this, R.string.common_net_error, Toast.LENGTH_SHORT).show();
                } else if (msg.obj instanceof Object[]) {
                    Object[] objects = (Object[]) msg.obj;
                    // Only a two-element array is handled: element 0 is the main text, and element
                    // 1 is appended in full-width parentheses when it is not empty. For example,
                    // {"A", "B"} gives A（B） and {"A", ""} gives A. Any other shape is ignored and
                    // leaves the button in its loading state.
                    if (objects.length == 2) {
                        String errorMsg = (String) objects[1];
                        String errorMsgResult = (String) objects[0];

                        String dialogText = "";
                        if (!TextUtils.isEmpty(errorMsg)) {
                            dialogText = errorMsgResult + "（" + errorMsg + "）";
                        } else {
                            dialogText = errorMsgResult;
                        }

                        // The dialog cannot be cancelled, so its one button is the only way out,
                        // and it closes the screen with RESULT_CANCELED.
                        AlertDialog dialog = new AlertDialog.AlertDialogBuilder(this)
                                .setPositiveButton(R.string.phone_login_dialog_known, new
                                        DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setResult(Activity.RESULT_CANCELED);
                                                finish();
                                            }
                                        }).setCancelable(false)
                                .setTitle(R.string.phone_login_tips_title)
                                .setMessage(dialogText)
                                .create();

                        dialog.show();
                    }
                }
                break;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Returns a length cap plus a filter that keeps an inserted chunk only if every character is a
     * digit; otherwise the whole chunk is dropped, so pasting 12-34 inserts nothing. An empty
     * source passes, so deletions still work.
     */
    private InputFilter[] createInputFilters(int length) {
        return new InputFilter[]{
                new InputFilter.LengthFilter(length),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start,
                                               int end, Spanned dest, int dstart, int dend) {
                        if (TextUtils.isDigitsOnly(source)) {
                            return source;
                        }
                        return "";
                    }
                }};
    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every exit path, including result messages and the dialog
        // button. It reads phoneVerify, so it relies on initViews having run.
        UiUtils.KeyboardUtils.hideSoftInput(phoneVerify.getWindowToken(), PhoneLoginActivity.this);
        super.finish();
    }
}

/*
 * Shows a form where a user gives a name, phone, address and QQ number for the activity named by
 * the intent's actId, and sends it to the server. On creation it wires the views, then runs a
 * ContactInfoValidationTask whose callback only posts messages to mHandler; handleMessageImp then
 * switches between the loading, form, expired, failed and success panels. Text watchers keep the
 * submit button enabled only while name, phone and address are non-blank, and show or hide each
 * field's clear button. Submitting runs a CommitContactInfoTask whose result also returns through
 * mHandler, dismissing the progress dialog and showing either the success panel or a toast.
 * Closing hides the soft keyboard first and finishes after a short delay.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.CommitContactInfoTask;
import com.qq.reader.common.readertask.protocol.ContactInfoValidationTask;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 功能描述：填写联系方式
 */
public class CommitContactInfoActivity extends ReaderBaseActivity implements View.OnClickListener {

    /**
     * 提交
     */
    private TextView submitButton;

    /**
     * 姓名
     */
    private EditText nameEdit;

    /**
     * 联系方式
     */
    private EditText phoneEdit;

    /**
     * 收货地址
     */
    private EditText addressEdit;

    /**
     * QQ号码
     */
    private EditText qqEdit;

    /**
     * 清除姓名按钮
     */
    private ImageButton clearNameButton;

    /**
     * 清除联系方式按钮
     */
    private ImageButton clearPhoneButton;

    /**
     * 清除地址按钮
     */
    private ImageButton clearAddressButton;

    /**
     * 清除QQ号码按钮
     */
    private ImageButton clearQqButton;

    /**
     * 加载中
     */
    private View loadingView;

    /**
     * 加载失败
     */
    private View loadingFailedView;

    /**
     * 提交
     */
    private LinearLayout commitView;

    /**
     * 成功
     */
    private LinearLayout successView;

    /**
     * 已过期
     */
    private LinearLayout overdueView;

    /**
     * 进度条
     */
    private LoadingDialog loadingDialog;

    /**
     * 输入法管理器
     */
    private InputMethodManager inputMethodManager;

    /**
     * 根视图
     */
    private View contentView;

    /**
     * 活动id
     */
    private String actId = null;

    /**
     * 来源
     */
    private String fromPage = null;

    /**
     * 加载联系方式
     */
    private void loadContactInfo() {

        // The spinner stays visible until handleMessageImp receives one of the load results and
        // hides it.
        loadingView.setVisibility(View.VISIBLE);

        // actId and fromPage come from the launching intent and are passed on unchanged, so both
        // are null if those extras were absent.
        ContactInfoValidationTask validationTask = new ContactInfoValidationTask(actId, fromPage, new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String responseData, long rn) {
                // Each outcome is relayed as a handler message instead of touching views here, so
                // all panel changes happen in handleMessageImp.
                try {
                    JSONObject object = new JSONObject(responseData);
                    // optInt returns 0 when "code" is missing, so a response without a code is
                    // treated as success.
                    int code = object.optInt("code");

                    if (code == 0) {
                        Message message = mHandler.obtainMessage(30000003);
                        // When userAddress is absent the message carries no data bundle; the form
                        // still appears, just with empty fields.
                        JSONObject object2 = object.optJSONObject("userAddress");

                        if (object2 != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("username", object2.optString("username"));
                            bundle.putString("tel", object2.optString("tel"));
                            bundle.putString("address", object2.optString("address"));
                            bundle.putString("userqq", object2.optString("userqq"));

                            message.setData(bundle);
                        }
                        mHandler.sendMessage(message);

                    } else if (code == -1) {
                        //已过期
                        mHandler.sendEmptyMessage(30000005);
                    } else {
                        // Any other code, such as 1 or -2, shows the failed panel, which the user
                        // can tap to retry.
                        mHandler.sendEmptyMessage(30000006);
                    }
                } catch (Exception e) {
                    // Malformed JSON lands here and is treated like any other load failure.
                    mHandler.sendEmptyMessage(30000006);
                    Logger.e("Error", e.getMessage());
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // A connection error shows the same failed panel as a bad response.
                mHandler.sendEmptyMessage(30000006);
            }
        });
        TaskScheduler.getInstance().addTask(validationTask);
    }

    /**
     * 提交联系方式
     */
    private void submitContactInfo() {

        // Returns before showing the dialog, so nothing is left spinning if the views were never
        // bound.
        if (nameEdit == null || phoneEdit == null || addressEdit == null || qqEdit == null) {
            return;
        }

        // The dialog is created in initViews; this check covers a call that comes before it
        // exists.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Values are sent exactly as typed, without trimming; QQ may be empty because it never
        // gates the submit button.
        CommitContactInfoTask worker = new CommitContactInfoTask(actId, fromPage, nameEdit.getText().toString(),
                phoneEdit.getText().toString(), addressEdit.getText().toString(), qqEdit.getText().toString(),
                new ReaderTaskCallback() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String responseData, long rn) {
                        try {
                            JSONObject object = new JSONObject(responseData);
                            // The -1 default makes a missing "code" count as failure here, unlike
                            // the load response, where a missing code reads as 0.
                            if (object.optInt("code", -1) == 0) {
                                //提交成功
                                mHandler.sendEmptyMessage(30000001);
                            } else {
                                // A server rejection carries the server-error text in msg.obj,
                                // which the 30000002 case shows as a toast.
                                Message message = mHandler.obtainMessage(30000002);
                                message.obj = ReaderApplication.getApplicationImp().getResources().getString(R.string.author_edit_fenda_server_error);
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // A response that cannot be parsed gets the same server-error message
                            // as a rejection.
                            Message message = mHandler.obtainMessage(30000002);
                            message.obj = ReaderApplication.getApplicationImp().getResources().getString(R.string.author_edit_fenda_server_error);
                            mHandler.sendMessage(message);
                            Logger.e("Error", e.getMessage());
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                        Message message = mHandler.obtainMessage(30000002);
                        // Connection errors use the network-unavailable text instead of the
                        // server-error text.
                        message.obj = ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available);
                        mHandler.sendMessage(message);
                    }
                });
        // The task is only queued here; its result arrives later through the callback above.
        TaskScheduler.getInstance().addTask(worker);
    }

    private void initViews() {


        // Kept for showSoftKeyboard and for hiding the keyboard in finish.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView titleText = (TextView) findViewById(R.id.profile_header_title);
        titleText.setText("填写联系方式");
        ImageView ivLeftBack = (ImageView) findViewById(R.id.profile_header_left_back);
        ivLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden finish, so the keyboard is hidden before the page
                // closes.
                CommitContactInfoActivity.this.finish();
                StatProxy.onClick(view);
            }
        });

        commitView = (LinearLayout) findViewById(R.id.commit_view);
        overdueView = (LinearLayout) findViewById(R.id.overdue_view);
        loadingFailedView = findViewById(R.id.loading_failed_view);
        loadingView = findViewById(R.id.loading_view);
        successView = (LinearLayout) findViewById(R.id.success_view);
        phoneEdit = (EditText) findViewById(R.id.phone);
        qqEdit = (EditText) findViewById(R.id.qq);
        nameEdit = (EditText) findViewById(R.id.name_et);
        addressEdit = (EditText) findViewById(R.id.address);
        submitButton = (TextView) findViewById(R.id.submit);
        clearNameButton = (ImageButton) findViewById(R.id.clearTextBtn_name);
        clearPhoneButton = (ImageButton) findViewById(R.id.clearTextBtn_phone);
        clearAddressButton = (ImageButton) findViewById(R.id.clearTextBtn_address);
        clearQqButton = (ImageButton) findViewById(R.id.clearTextBtn_qq);

        clearNameButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearAddressButton.setOnClickListener(this);
        clearQqButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Starts disabled; the text watchers enable it once the three required fields have text.
        submitButton.setEnabled(false);
        // The failed panel doubles as a retry button, handled in onClick.
        loadingFailedView.setOnClickListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when a change leaves exactly 12 characters: typing the twelfth
                // character warns, but jumping from 11 to 13 in one paste does not.
                if (s.length() == 12) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), "姓名最多12字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Rechecks all three required fields, not just the name.
                updateSubmitButton();
                updateClearButton(clearNameButton, nameEdit);
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same exact-length check as the name field, at 30 characters.
                if (s.length() == 30) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), "电话最多30位数字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                updateSubmitButton();
                updateClearButton(clearPhoneButton, phoneEdit);
            }
        });

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same exact-length check, at 50 characters.
                if (s.length() == 50) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), "地址最多50字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
                updateClearButton(clearAddressButton, addressEdit);
            }
        });

        qqEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // QQ is optional, so this watcher only updates its clear button and never calls
                // updateSubmitButton.
                updateClearButton(clearQqButton, qqEdit);
            }
        });

        // Created once and reused for every submission.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在提交...");

    }

    @Override
    protected boolean handleMessageImp(Message msg) {

        switch (msg.what) {
            // Second half of finish: posted 200 ms after the keyboard is asked to hide.
            // super.finish is called directly because this class's finish would hide the keyboard
            // and post again.
            case 500009: {
                //键盘收起后关闭页面
                super.finish();
                break;
            }
            case 30000001: {
                //提交成功
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Replaces the form with the success panel; the form is not shown again on this
                // page.
                commitView.setVisibility(View.GONE);
                successView.setVisibility(View.VISIBLE);
                break;
            }
            case 30000002: {
                //提交失败
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // obj is set by the submit callbacks; without a string the generic network text is
                // shown.
                if ((null != msg.obj) && (msg.obj instanceof String)) {
                    CustomToast.makeToast(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                } else {
                    CustomToast.makeToast(this, R.string.net_not_available, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 30000003: {
                //展示
                loadingView.setVisibility(View.GONE);
                commitView.setVisibility(View.VISIBLE);
                // Setting text fires the watchers, so the submit and clear buttons match the
                // prefilled values without further calls.
                fillContactFields(msg.getData());
                // Focus and keyboard are deferred by 200 ms through the 30000007 case instead of
                // being requested here.
                mHandler.sendEmptyMessageDelayed(30000007, 200);
                break;
            }
            case 30000004: {
                //已提交过
                loadingView.setVisibility(View.GONE);
                successView.setVisibility(View.VISIBLE);
                break;
            }
            case 30000005: {
                //已过期
                loadingView.setVisibility(View.GONE);
                overdueView.setVisibility(View.VISIBLE);
                break;
            }
            case 30000006: {
                //获取失败
                loadingView.setVisibility(View.GONE);
                // Tapping this panel hides it and reloads, as handled in onClick.
                loadingFailedView.setVisibility(View.VISIBLE);
                break;
            }
            case 30000007: {
                //姓名输入框获取焦点，展示键盘
                if (nameEdit != null) {
                    nameEdit.requestFocus();
                    showSoftKeyboard(nameEdit);
                }
                break;
            }
        }

        // Every case also reaches the base class handler, whose result is returned.
        return super.handleMessageImp(msg);
    }

    @Override
    public void finish() {

        // With no focused view there is no window token to hide the keyboard from, so the page
        // closes at once.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // The actual close comes later from the 500009 case in handleMessageImp.
            mHandler.sendEmptyMessageDelayed(500009, 200);
        } else {
            super.finish();
        }
    }

    /**
     * 填入联系方式
     */
    private void fillContactFields(final Bundle bundle) {

        // A null bundle, from a response without userAddress, leaves every field empty.
        if (bundle != null) {
            nameEdit.setText(bundle.getString("username", ""));
            phoneEdit.setText(bundle.getString("tel", ""));
            addressEdit.setText(bundle.getString("address", ""));
            qqEdit.setText(bundle.getString("userqq", ""));
            // Puts the caret at the end of the prefilled name; a two-character name puts it at
            // index 2.
            nameEdit.setSelection(nameEdit.getText().toString().length());
        }
    }

    /**
     * 更新提交按钮
     */
    private void updateSubmitButton() {

        // nameEdit and addressEdit are not checked here; all four views are bound together in
        // initViews before any watcher can run.
        if (submitButton == null || qqEdit == null || phoneEdit == null) {
            return;
        }
        // Trimming means a whitespace-only value such as "   " counts as empty and keeps submit
        // disabled.
        if (nameEdit.getText().toString().trim().length() > 0 && phoneEdit.getText().toString().trim().length() > 0 && addressEdit.getText().toString().trim().length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * 更新清除按钮
     */
    private void updateClearButton(ImageButton button, EditText editText) {
        if (button == null || editText == null) {
            return;
        }
        // This check is not trimmed, so a field holding only spaces still shows its clear button
        // while submit stays disabled.
        if (editText.getText().toString().length() > 0) {
            button.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, so the field does not shift when
            // it appears.
            button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 清空编辑框
     */
    private void clearEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        // Skipping setText on an already empty field avoids a needless round of watcher callbacks.
        if (!editText.getText().toString().equals("")) {
            editText.setText("");
        }
        // Focus comes before the keyboard request so typing goes straight into the cleared field.
        editText.requestFocus();
        //展示键盘
        showSoftKeyboard(editText);
    }

    /**
     * 弹出键盘
     */
    private void showSoftKeyboard(View view) {
        if (inputMethodManager != null && view != null) {
            // Flags 0 request the keyboard with no extra show options.
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.clearTextBtn_name:
                //清除姓名
                clearEditText(nameEdit);
                break;
            case R.id.clearTextBtn_phone:
                //清除联系方式
                clearEditText(phoneEdit);
                break;
            case R.id.clearTextBtn_address:
                //清除收货地址
                clearEditText(addressEdit);
                break;
            case R.id.clearTextBtn_qq:
                //清除QQ
                clearEditText(qqEdit);
                break;
            case R.id.submit:
                //提交
                submitContactInfo();
                break;
            case R.id.loading_failed_view:
                loadingFailedView.setVisibility(View.GONE);
                // Retry: loadContactInfo shows the spinner again and sends a new validation
                // request.
                loadContactInfo();
                break;
            // The default branch reports the click and returns early; every other branch reports
            // after the switch, so each click is reported exactly once.
            default:
                StatProxy.onClick(view);
                return;
        }
        StatProxy.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Inflated without a parent so the root can be kept as contentView and made focusable
        // below.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_commitcontactinfo_layout, null);
        // ADJUST_PAN shifts the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(contentView);
        // Lets the root view take focus in touch mode.
        contentView.setFocusableInTouchMode(true);

        Intent intent = getIntent();

        if (intent != null) {
            // Either extra may be absent, in which case null is sent to both tasks.
            actId = intent.getStringExtra("actId");
            fromPage = intent.getStringExtra("from");
        }

        // Must run before loadContactInfo, which shows loadingView and relies on the panels bound
        // here.
        initViews();
        loadContactInfo();
    }
}

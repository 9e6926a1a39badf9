/*
 * Runs the account-and-password login screen. It first reads optional intent extras: prefilled
 * credentials, a request code and the title and button colours or text. Watchers on the two fields
 * switch the delete and show-password icons and enable the login button only while a name is
 * entered and the password is 6 to 20 characters. loginByPassWord checks the trimmed input, locks
 * the fields, starts the button's loading state, passes the credentials to the inherited presenter
 * and shows the loading dialog. The base-class callbacks later unlock the fields or finish. A
 * dropdown arrow toggles a list of up to five stored accounts, and mIsAccountListShowing and
 * mIsBottomArrowUp track the state of the list and the arrow.
 */
package com.ixlefen.ywlogin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.statistics.StatProxy;
import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.adapter.AccountListAdapter;
import com.ixlefen.ywlogin.ui.adapter.EmailAutoCompleteAdapter;
import com.ixlefen.ywlogin.ui.constans.LoginConstance;
import com.ixlefen.ywlogin.ui.model.LoginModel;
import com.ixlefen.ywlogin.ui.utils.EditTextUtil;
import com.ixlefen.ywlogin.ui.utils.SoftInputUtil;
import com.ixlefen.ywlogin.ui.utils.StringUtil;
import com.ixlefen.ywlogin.ui.view.loadbutton.CircularProgressButton;

/**
 * 主要负责普通账号密码登录
 */

public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {
    private EditText mNickNameEditText;
    private ImageView mNickNameDeleteIv;
    private ImageView mNickNameChooseIv;
    private EditText mPassWordEditText;
    private ImageView mPassWordDeleteIv;
    private CircularProgressButton mLoginButton;
    private ImageView mShowPassWordIv;
    RelativeLayout mLoginTitleLayout;

    private EmailAutoCompleteAdapter mEmailAdapter;
    private AccountListAdapter mAccountListViewAdapter;
    TextView titleTxt;

    private ListView mAccountListView;
    /**
     * Defaults to "" so the length checks at the end of onCreate work when the intent carries no
     * UserName extra; mPassword below follows the same rule.
     */
    private String mUserName = "";
    private String mPassword = "";
    /**
     * True while the password is shown as plain text; showPassword flips it, and the password
     * watcher reads it to pick the eye icon.
     */
    private boolean mShowPassWord = false;
    private boolean mIsAccountListShowing = false; // 默认账号列表是不显示的
    /**
     * Flipped on every setRotateAnimation call, which reads it to choose the rotation direction,
     * so the arrow only stays in step if every open and close goes through that method.
     */
    private boolean mIsBottomArrowUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come before initView because the base class builds the presenter
        // there, and initView reads mPresenter.getAccounts().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ywlogin_activity_qdlogin);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        //初始化view和事件
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("UserName")) {
                mUserName = intent.getStringExtra("UserName");
            }

            if (intent.hasExtra("PassWord")) {
                mPassword = intent.getStringExtra("PassWord");
            }
            if (intent.hasExtra("requestCode")) {
                // Written into a static field of LoginConstance, so the value is shared beyond
                // this activity. getIntExtra falls back to 10000 only when the extra is present
                // but not an int.
                LoginConstance.REQUEST_CODE = intent.getIntExtra("requestCode", 10000);
            }
            // 外部用户自定义获取

            if (intent.hasExtra("title_bg")) {
                String color = intent.getStringExtra("title_bg");
                if (color != null) {
                    if (color.startsWith("#")) {
                        Log.e("Color.parseColor", Color.parseColor("#FFFFFF") + " " + color);

                        mLoginTitleLayout.setBackgroundColor(Color.parseColor(color));
                    }
                }
            }
            if (intent.hasExtra("title_txt")) {
                String color = intent.getStringExtra("title_txt");
                if (color != null) {
                    if (color.length() > 0) {
                        titleTxt.setText(color);
                    }
                }
            }
            if (intent.hasExtra("title_txt_color")) {
                String color = intent.getStringExtra("title_txt_color");
                if (color != null) {
                    if (color.startsWith("#")) {
                        titleTxt.setTextColor(Color.parseColor(color));
                    }
                }
            }
            if (intent.hasExtra("login_btn_bg")) {
                String color = intent.getStringExtra("login_btn_bg");
                if (color != null) {
                    if (color.startsWith("#")) {
                        mLoginButton.setBackgroundColor(Color.parseColor(color));
                    }
                }
            }
            if (intent.hasExtra("log_btn_txt")) {
                String txt = intent.getStringExtra("log_btn_txt");
                if (txt != null) {
                    if (txt.length() > 0) {
                        mLoginButton.setText(txt);
                    }
                }
            }
            if (intent.hasExtra("login_btn_txt_color")) {
                String color = intent.getStringExtra("login_btn_txt_color");
                if (color != null) {
                    if (color.startsWith("#")) {
                        mLoginButton.setTextColor(Color.parseColor(color));
                    }
                }
            }

        }

        //判断账号密码信息是否为空
        if (mUserName.length() > 0 && mPassword.length() > 0) {
            mNickNameEditText.setText(mUserName);
            mPassWordEditText.setText(mPassword);
            loginByPassWord();
        }
    }

    /**
     * 初始化view和事件
     */
    private void initView() {
        // Lookups are scoped to the mContentView root.
        View rootview = findViewById(R.id.mContentView);
        mNickNameEditText = (EditText) rootview.findViewById(R.id.mNickNameEditText);
        mNickNameDeleteIv = (ImageView) rootview.findViewById(R.id.mNickCancelImageView);
        mLoginTitleLayout = (RelativeLayout) rootview.findViewById(R.id.mLoginTitleLayout);
        titleTxt = (TextView) rootview.findViewById(R.id.titleTxt);
        mNickNameDeleteIv.setVisibility(View.GONE);
        mNickNameChooseIv = (ImageView) rootview.findViewById(R.id.imgDownDrag);
        // The account dropdown arrow is shown only when the presenter reports at least one stored
        // account.
        if (!StringUtil.isBlank(mPresenter.getAccounts())) {
            mNickNameChooseIv.setVisibility(View.VISIBLE);
        } else {
            mNickNameChooseIv.setVisibility(View.GONE);
        }

        mAccountListView = (ListView) rootview.findViewById(R.id.listAccounts);
        mAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mAccountListViewAdapter != null) {
                    // setText runs the name TextWatcher while the list is still visible, so for a
                    // non-empty item the watcher hides the list, clears mIsAccountListShowing and
                    // rotates the arrow back. The GONE below then repeats the hide.
                    mNickNameEditText.setText((CharSequence) mAccountListViewAdapter.getItem(position));
                    mAccountListView.setVisibility(View.GONE);
                }
                // Focus moves straight to the password field after an account is picked.
                mPassWordEditText.setFocusable(true);
                mPassWordEditText.setFocusableInTouchMode(true);
                mPassWordEditText.requestFocus();
                StatProxy.onItemClick(this, parent, view, position, id);
            }
        });

        mPassWordEditText = (EditText) rootview.findViewById(R.id.mPwdEditText);
        mPassWordDeleteIv = (ImageView) rootview.findViewById(R.id.mPwdCancelImageView);
        mPassWordDeleteIv.setVisibility(View.GONE);

        mShowPassWordIv = (ImageView) rootview.findViewById(R.id.mShowPwdImageView);
        mLoginButton = (CircularProgressButton) rootview.findViewById(R.id.mLoginTextView);

        mLoginTitleLayout = (RelativeLayout) findViewById(R.id.mLoginTitleLayout);
        titleTxt = (TextView) findViewById(R.id.titleTxt);


        // Runs before configNickNameEditText attaches the watchers, so clearing the field here
        // triggers no listener.
        mNickNameEditText.setText("");

        // Listeners and watchers are attached only after every view above has been looked up,
        // since they reference those fields.
        setOnClickListener();
        configNickNameEditText();
        configPassWordEditText();
    }


    @Override
    protected void onResume() {
        // Clears a loading dialog left over from an interrupted login and unlocks the form each
        // time the screen returns.
        super.onResume();
        dismissDialog();
        enableButtons();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Uses locals so mUserName and mPassword keep the values from onCreate. Both new
            // values must be non-empty to trigger a login.
            String nameValue = "";
            String pwdValue = "";
            if (intent.hasExtra("UserName")) {
                nameValue = intent.getStringExtra("UserName");
            }
            if (intent.hasExtra("PassWord")) {
                pwdValue = intent.getStringExtra("PassWord");
            }
            if (nameValue.length() > 0 && pwdValue.length() > 0) {
                mNickNameEditText.setText(nameValue);
                mPassWordEditText.setText(pwdValue);
                loginByPassWord();
            }
        }
    }

    /**
     * 设置view的点击事件
     */
    private void setOnClickListener() {
        // Every control registered here is handled by the single onClick below, which switches on
        // the view id.
        findViewById(R.id.mLoginBack).setOnClickListener(this);
        mNickNameDeleteIv.setOnClickListener(this);
        mNickNameChooseIv.setOnClickListener(this);
        mPassWordDeleteIv.setOnClickListener(this);
        findViewById(R.id.mShowPwdLayout).setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10000 with RESULT_OK is handled here, after super has handled code
        // 1000. With data the returned credentials are logged in at once, and blank values just
        // produce the toast from loginByPassWord. Without data the screen finishes with RESULT_OK,
        // which also calls loginComplete on the presenter.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String resultValue = data.hasExtra("UserName") ? data.getStringExtra("UserName") : "";
                String pwdValue = data.hasExtra("PassWord") ? data.getStringExtra("PassWord") : "";
                mNickNameEditText.setText(resultValue);
                mPassWordEditText.setText(pwdValue);
                loginByPassWord();
            } else {
                setResult(Activity.RESULT_OK, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back passes RESULT_CANCELED, so setResult skips loginComplete and then finishes.
        if (v.getId() == R.id.mLoginBack) {
            SoftInputUtil.hideSoftInput(this, v);
            setResult(Activity.RESULT_CANCELED, true);
        } else if (v.getId() == R.id.mNickCancelImageView) {
            mNickNameEditText.setText("");
        } else if (v.getId() == R.id.imgDownDrag) {
            // When the list is open, displayAccountListView(true) only clears the flag and the
            // list is hidden here. Otherwise it loads the accounts and shows them.
            if (mIsAccountListShowing) {
                displayAccountListView(true);
                mAccountListView.setVisibility(View.GONE);
            } else {
                displayAccountListView(false);
            }

            // The arrow rotates on every click, including when displayAccountListView returned
            // early without showing a list.
            setRotateAnimation(mNickNameChooseIv);
        } else if (v.getId() == R.id.mPwdCancelImageView) {
            mPassWordEditText.setText("");
        } else if (v.getId() == R.id.mShowPwdLayout) {
            showPassword();
        } else if (v.getId() == R.id.mLoginTextView) {
            loginByPassWord();
        }
        // Every click, including clicks on the name field with no branch above, is reported to
        // StatProxy.
        StatProxy.onClick(v);
    }


    /**
     * 登陆成功，回退到登陆前的状态
     */
    @Override
    public void onQDLoginSuccess(boolean loadDialogIsExit) {
        // super dismisses the dialog and sets the result, finishing when loadDialogIsExit is true;
        // the keyboard is then hidden using the password field's window token.
        super.onQDLoginSuccess(loadDialogIsExit);

        InputMethodManager imm = (InputMethodManager) getBaseContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPassWordEditText.getWindowToken(), 0);
        if (loadDialogIsExit) {
            finish();
        }

    }

    /**
     * 出错，直接使登陆按钮回到第一个状态，让玩家选择而不是在对话框停留
     */
    @Override
    public void onQDLoginError(String msg) {
        super.onQDLoginError(msg);
        // Runs after the base class has dismissed the dialog and possibly shown a toast, so the
        // user can retry at once.
        enableButtons();
    }

    @Override
    public void onQDLoginMultiError() {
        super.onQDLoginMultiError();
        // The base class shows the multi-login error dialog first, then the form is unlocked.
        enableButtons();
    }

    @Override
    public void onQDLoginDialogDismiss() {
        super.onQDLoginDialogDismiss();
        // Also reached from onKeyDown when back is pressed during loading.
        enableButtons();
    }

    /**
     * 使用输入的账号密码登录，账号或密码为空时提示
     */
    private void loginByPassWord() {

        // The fields lose focus and are disabled so they can't be edited while the request is
        // pending. They are re-enabled below on blank input, or later by enableButtons.
        mNickNameEditText.clearFocus();
        mPassWordEditText.clearFocus();

        mNickNameEditText.setEnabled(false);
        mPassWordEditText.setEnabled(false);
        String userName;

        // A null Editable is treated as empty. Both values are trimmed, so "  bob " is sent as
        // "bob".
        if (null == mNickNameEditText.getText()) {
            userName = "";
        } else {
            userName = mNickNameEditText.getText().toString().trim();
        }


        String passWord;
        if (null == mPassWordEditText.getText()) {
            passWord = "";
        } else {
            passWord = mPassWordEditText.getText().toString().trim();
        }


        // Blank means empty after trimming: a name of "   " leaves "" and shows the toast instead
        // of calling the presenter.
        if (isBlank(userName) || isBlank(passWord)) {
            Toast.makeText(this, getString(R.string.ywlogin_login_username_password_error_01),
                    Toast.LENGTH_LONG).show();
            mNickNameEditText.setEnabled(true);
            mPassWordEditText.setEnabled(true);
        } else {
            // Order: the button enters its loading state, the presenter starts the request, then
            // the dialog opens. showDialog does nothing if the dialog is already visible.
            mLoginButton.startLoading(R.string.ywlogin_login_title_txt_zhong);
            mPresenter.loginByAccount(userName, passWord);
            showDialog(getString(R.string.ywlogin_login_loading));
        }
    }

    /**
     * Returns true for null, empty or all-whitespace input. For example, " \t" is blank, while "
     * a" returns false on reaching 'a' at index 1.
     */
    private boolean isBlank(CharSequence str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 各种状态下的缺省设置，让玩家重新选择操作，而不是停留在其他loading状态
     */
    private void enableButtons() {
        // Unlocks both fields and calls setButtonSuccess on the login button. It runs from
        // onResume and from the error and dismiss callbacks, so a failed or cancelled login leaves
        // the form usable.
        mNickNameEditText.setEnabled(true);
        mPassWordEditText.setEnabled(true);
        mLoginButton.setButtonSuccess();
    }


    /**
     * 配置用户名输入框
     */
    private void configNickNameEditText() {
        mNickNameEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Returns true only for NEXT and DONE, marking them handled; any other
                        // action returns false and is left to the default handling.
                        boolean isNext = false;
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {// 跳转到下一个空间
                            mNickNameEditText.clearFocus();
                            isNext = true;
                            mPassWordEditText.setFocusable(true);
                            mPassWordEditText.setFocusableInTouchMode(true);
                            mPassWordEditText.requestFocus();
                        } else if (actionId == EditorInfo.IME_ACTION_DONE) {// 隐藏键盘
                            isNext = true;
                            SoftInputUtil.hideSoftInput(LoginActivity.this, v);
                        }
                        return isNext;
                    }
                });

        // Clicks on the name field reach onClick, which has no branch for its id and only reports
        // the click to StatProxy.
        mNickNameEditText.setOnClickListener(this);

        mNickNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String nickName = mNickNameEditText.getText().toString();
                String hintText = mNickNameEditText.getHint().toString();
                if (hasFocus) {
                    // Gaining focus with an empty name while the list is open closes the list and
                    // turns the arrow back, keeping the flag, visibility and arrow in step.
                    if (mIsAccountListShowing
                            && StringUtil.isBlank(nickName)
                            && mAccountListView.getVisibility() == View.VISIBLE) {
                        mAccountListView.setVisibility(View.GONE);
                        setRotateAnimation(mNickNameChooseIv);
                        mIsAccountListShowing = false;
                    }
                    if (hintText.length() > 0) {
                        mNickNameEditText
                                .setHintTextColor(getResources()
                                        .getColor(R.color.ywlogin_user_center_hint_text_color));
                    }
                    // The delete icon shows only while focused and non-empty; losing focus always
                    // hides it.
                    if (nickName.length() > 0) {
                        mNickNameDeleteIv.setVisibility(View.VISIBLE);
                    }
                } else {
                    mNickNameDeleteIv.setVisibility(View.GONE);
                }
            }

        });

        mNickNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s != null && s.length() > 0) {
                    String pwd = mPassWordEditText.getText().toString().trim();
                    mNickNameDeleteIv.setVisibility(View.VISIBLE);
                    // The password is trimmed before its length check: "12345" keeps the button
                    // disabled, while "123456" enables it.
                    if (pwd.length() >= 6 && pwd.length() <= 20) {
                        mLoginButton.setEnabled(true);
                    } else {
                        mLoginButton.setEnabled(false);
                    }

                    // Typing in the name closes an open account list and resets the arrow and flag
                    // with it.
                    if (mAccountListView.getVisibility() == View.VISIBLE && mIsAccountListShowing) {
                        mAccountListView.setVisibility(View.GONE);
                        mIsAccountListShowing = false;
                        setRotateAnimation(mNickNameChooseIv);
                    }

                    // The email suggestion adapter is built on the first non-empty text and then
                    // given the current name on every change.
                    if (mEmailAdapter == null) {
                        mEmailAdapter = new EmailAutoCompleteAdapter(
                                LoginActivity.this,
                                R.layout.ywlogin_register_email_edittext_item,
                                getResources().getStringArray(R.array.email));
                    }
                    mEmailAdapter.setUsername(mNickNameEditText
                            .getText().toString());
                } else {
                    // An empty name always disables the login button.
                    mLoginButton.setEnabled(false);
                    mNickNameDeleteIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mNickNameDeleteIv.setVisibility(View.GONE);
    }

    /**
     * 配置密码输入框
     */
    private void configPassWordEditText() {
        mPassWordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A non-empty password shows the show-password toggle and the delete icon, and
                // sets the eye icon from mShowPassWord.
                if (s != null && s.length() > 0) {
                    findViewById(R.id.mShowPwdLayout).setVisibility(
                            View.VISIBLE);
                    mPassWordDeleteIv.setVisibility(View.VISIBLE);
                    if (mShowPassWord) {
                        mShowPassWordIv
                                .setImageResource(R.drawable.login_show_pwd_icon);
                    } else {
                        mShowPassWordIv
                                .setImageResource(R.drawable.login_hide_pwd_icon);
                    }

                    int userNameLength = mNickNameEditText.getText()
                            .toString().trim().length();
                    // Here the password length is measured untrimmed and the name trimmed, the
                    // reverse of the name watcher. For example, a 21-character password disables
                    // the button whatever the name.
                    if (s.length() >= 6 && s.length() <= 20
                            && userNameLength > 0) {
                        mLoginButton.setEnabled(true);
                    } else {
                        mLoginButton.setEnabled(false);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the toggle's and icon's layout space while
                    // the password is empty.
                    findViewById(R.id.mShowPwdLayout).setVisibility(
                            View.INVISIBLE);
                    mPassWordDeleteIv.setVisibility(View.INVISIBLE);
                    mLoginButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 监听密码输入框获得焦点
        mPassWordEditText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        String passWord = mPassWordEditText.getText()
                                .toString();
                        if (hasFocus) {
                            String mHintData = mPassWordEditText.getHint()
                                    .toString();
                            if (mHintData.length() > 0) {
                                mPassWordEditText
                                        .setHintTextColor(getResources()
                                                .getColor(
                                                        R.color.ywlogin_user_center_hint_text_color));
                            }
                            // Mirrors the name field: the delete icon shows only while the field
                            // is focused and holds text.
                            if (passWord.length() > 0) {
                                mPassWordDeleteIv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mPassWordDeleteIv.setVisibility(View.GONE);
                        }

                    }
                });
    }


    /**
     * 显示或隐藏密码（点击事件）
     */
    private void showPassword() {
        // Switching between the visible-password and password variations changes how the same text
        // is displayed; the icon and flag are kept in step in both branches.
        if (!mShowPassWord) {
            mPassWordEditText
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mShowPassWord = true;
            mShowPassWordIv
                    .setImageResource(R.drawable.login_show_pwd_icon);
        } else {
            mPassWordEditText
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mShowPassWord = false;
            mShowPassWordIv
                    .setImageResource(R.drawable.login_hide_pwd_icon);
        }
        EditTextUtil.setSection(mPassWordEditText);
    }


    /**
     * 显示账号列表，最多显示5个账号
     */
    private void displayAccountListView(boolean isClick) {
        String nickNames = "";
        String[] itemNames = null;
        String[] nickNameArray = null;
        // isClick true only clears the flag, and the caller hides the list. Otherwise the
        // comma-separated account string is read from a new LoginModel.
        if (isClick) {
            mIsAccountListShowing = false;
        } else {
            LoginActivity loginActivity = LoginActivity.this;
            LoginModel loginModel = new LoginModel(loginActivity);
            nickNames = loginModel.getAccounts();
            // A single name without a comma is wrapped as one entry. Anything else is split on
            // commas: "a,b" gives two entries, and "," gives an empty array, which returns below
            // without showing a list.
            if (!nickNames.contains(",") && !StringUtil.isBlank(nickNames)) {
                nickNameArray = new String[]{nickNames};
            } else {
                nickNameArray = nickNames.split(",");
            }

            if (nickNameArray == null || nickNameArray.length == 0) {
                return;
            }

            // At most five accounts are shown. For example, seven stored names copy indices 0 to 4
            // and then break.
            if (nickNameArray.length > 5) {
                String[] itemArrays = new String[5];
                for (int i = 0; i < nickNameArray.length; i++) {
                    itemArrays[i] = nickNameArray[i];
                    if (i == 4)
                        break;
                }
                itemNames = itemArrays;
            } else {
                itemNames = nickNameArray;
            }

            initAdapter(itemNames);
        }
    }

    /**
     * 更新账户下拉列表
     */
    private void initAdapter(String[] itemNames) {
        // A new adapter is built on each open, and setting the flag here is the counterpart to the
        // handlers that clear it.
        mAccountListViewAdapter = new AccountListAdapter(this, R.layout.ywlogin_account_login_choose, itemNames);
        mAccountListView.setVisibility(View.VISIBLE);
        mAccountListView.setAdapter(mAccountListViewAdapter);
        mIsAccountListShowing = true;
    }

    /**
     * 箭头动画
     */
    private void setRotateAnimation(View view) {
        RotateAnimation ra = null;
        // When the flag was true the arrow rotates 0 to 180 degrees, otherwise 180 to 0. Since the
        // flag starts false, the first call rotates 180 to 0.
        if (mIsBottomArrowUp) {
            mIsBottomArrowUp = false;
            ra = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            mIsBottomArrowUp = true;
            ra = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }
        // fillAfter keeps the final angle after the 200 ms animation instead of snapping back.
        ra.setFillAfter(true);
        ra.setDuration(200);
        view.startAnimation(ra);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("onKeyDown", keyCode + "   ddd   ");
        // Back while the loading dialog shows only dismisses it and unlocks the form. It bypasses
        // super.onKeyDown, where Activity begins its own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLoadingDialog != null && mLoadingDialog.isShowing()) {
            onQDLoginDialogDismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

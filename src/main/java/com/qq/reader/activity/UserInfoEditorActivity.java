/*
 * Lets the signed-in user view and change their nickname, gender, signature, avatar and avatar
 * decoration. The profile arrives as a parcel under "key_user_info" in the launching intent, and
 * refreshUserInfo copies it into the rows. Name and signature edits go through EditInfoDialog to
 * UserInfoManager, whose callbacks update the model and the row. Gender changes and some errors
 * come back instead as messages on the shared handler, which messageCallback handles. Avatar
 * changes go from a selector dialog through permission checks, the camera or the gallery, then
 * cropAvatar and the crop-and-upload screen, and end in onActivityResult; finish hands the edited
 * model back to the caller.
 */
package com.qq.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.PermissionConstants;
import com.qq.reader.common.utils.PermissionTipUtil;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.module.imgpicker.ImagePicker;
import com.qq.reader.module.imgpicker.activity.ImageBaseActivity;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.module.imgpicker.util.ImagePathUtil;
import com.qq.reader.module.usercenter.manager.UserInfoManager;
import com.qq.reader.module.usercenter.model.UserEditorInfo;
import com.qq.reader.module.usercenter.view.UserCenterCropAvatarAndUploadActivity;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.widget.CropImageView;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资料修改页面
 */

public class UserInfoEditorActivity extends ImageBaseActivity implements View.OnClickListener {

    /**
     * Profile being edited, or null when the intent carried none; in that case taps on the avatar,
     * name and signature rows do nothing. Edit callbacks change it in place, and finish returns it
     * to the caller.
     */
    private UserEditorInfo userEditorInfo;

    /**
     * Created in initViews and passed to UserInfoManager; onDestroy sets it to null, which is why
     * hideKeyboardAndDismiss checks it before posting.
     */
    private WeakReferenceHandler handler;

    /**
     * Constructed in onCreate with the handler, so it can only be built after initViews. Gender
     * results come back through that handler rather than through a callback.
     */
    private UserInfoManager userCenterModel;
    private ImageView avatarView;
    private TextView signatureView;
    private TextView genderView;
    private TextView nameView;
    private TextView auditView;
    private ImageView avatarDecoView;
    // 用户中心-装扮改变广播
    private BroadcastReceiver avatarDecoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in onCreate is handled. It repeats the decoration logic
            // of initViews so a decoration changed elsewhere shows while this page is open: logged
            // in with a non-empty URL shows the image, and every other case hides the view.
            if ("BROADCAST_AVATAR_DECO_UPDATE".equals(intent.getAction())) {
                if (LoginManager.isLoggedIn()) {
                    String url = AppConfig.AvatarDecoConfig.getDecoUrl(LoginManager.getLoginState().getUserId());
                    if (!TextUtils.isEmpty(url)) {
                        avatarDecoView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(UserInfoEditorActivity.this)
                                .displayImage(url, avatarDecoView, ImageOptionsProvider.getInstance().getTranslucentOptions());
                    } else {
                        avatarDecoView.setVisibility(View.GONE);
                    }
                } else {
                    avatarDecoView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Fills the rows from userEditorInfo and does nothing while it is null. Gender code 0 shows 男,
     * 1 shows 女, and any other value leaves the label blank.
     */
    private void refreshUserInfo() {
        if (userEditorInfo != null) {

            // An empty or null signature shows the placeholder string instead of a blank row.
            String un = !TextUtils.isEmpty(userEditorInfo.getSignature()) ? userEditorInfo.getSignature() : getString(R.string.user_none_signature);
            signatureView.setText(un);
            if (userEditorInfo.getGender() == 0) {
                genderView.setText("男");
            } else if (userEditorInfo.getGender() == 1) {
                genderView.setText("女");
            } else {
                genderView.setText("");
            }
            nameView.setText(userEditorInfo.getNickName() == null ? "" : userEditorInfo.getNickName());
            // A positive lock count, for example the 30 set after a successful rename, switches
            // the name row to a plain white background.
            if (userEditorInfo.getNameLockDays() > 0) {
                findViewById(R.id.user_name_container).setBackgroundResource(R.drawable.common_backgraound_white);
            }

            refreshAuditState();
        }
    }

    /**
     * Reloads the avatar only when the URL is non-empty, so an empty URL keeps whatever image is
     * already shown. Avatar state -1, 1 and 2 each show their label, state 0 hides the label, and
     * any other value shows the view with empty text.
     */
    private void refreshAuditState() {
        if ( userEditorInfo != null )
        {
            if (!TextUtils.isEmpty(userEditorInfo.getAvatarUrl())) {
                ImageLoader.getInstance(this).displayImage(userEditorInfo.getAvatarUrl(), avatarView,
                        ImageOptionsProvider.getInstance().getProfileAvatarOptions());
            }
            String strAuditResult = "";
            // Visible by default, so states -1, 1, 2 and unknown values all show; only case 0
            // hides it.
            auditView.setVisibility(View.VISIBLE);
            switch (userEditorInfo.getAvatarState())
            {
            case -1:
                strAuditResult = getString( R.string.access_fail );
                break;
            case 0:
                strAuditResult = getString( R.string.use_icon_check_state_all );
                auditView.setVisibility(View.GONE);
                break;
            case 1:
                strAuditResult = getString( R.string.access_success );
                break;
            case 2:
                strAuditResult = getString( R.string.access_checking );
                break;
            default:
                break;
            }
            auditView.setText(strAuditResult);
        }
    }

    /**
     * Single-line editor shared by the nickname (inputType 0) and the signature (inputType 1). The
     * constructor builds the whole dialog, the text watcher keeps the counter and the length cap,
     * and the commit button sends the trimmed text to UserInfoManager, updating userEditorInfo and
     * the matching row when the request succeeds.
     */
    private class EditInfoDialog extends BaseDialog {
        int inputType;
        //获取到的对应类型的数据
        private final String initialText;
        /**
         * Character cap shown in the counter and enforced by truncation. A value of 0 or less
         * turns truncation off, but the counter still shows it.
         */
        private final int maxLength;

        Activity activity;

        TextView commitButton;

        TextView cancelButton;

        EditText inputView;
        TextView wordLimitView;
        TextView titleDescription;
        TextView title;

        //输入的数据
        String currentText;

        @Override
        public void dismiss() {
            super.dismiss();
        }

        public EditInfoDialog(Activity activity, String content, int inputType, int maxLength) {
            this.initialText = content;
            this.inputType = inputType;
            this.activity = activity;
            this.maxLength = maxLength;
            // Builds the layout only if BaseDialog has not created mDialog yet; every later line
            // assumes mDialog exists.
            if (mDialog == null) {
                initDialog(this.activity, null,
                        R.layout.user_center_sign_dialog_layout, 1, true);
            }
            this.mDialog.setCanceledOnTouchOutside(false);
            // Cancelling, for example with the back key, removes the night mask that the end of
            // this constructor shows.
            this.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getNightModeUtil() != null) {
                        getNightModeUtil().dismissNightMask();
                    }
                }
            });
            inputView = mDialog.findViewById(R.id.user_center_sign_et);
            commitButton = mDialog.findViewById(R.id.user_center_sign_commit);
            cancelButton = mDialog.findViewById(R.id.user_center_sign_cancel);
            wordLimitView = mDialog.findViewById(R.id.word_limit);
            // Initial counter from the text as passed in, e.g. a 5-character nickname with cap 12
            // shows "5/12". The watcher later recounts using trimmed text.
            wordLimitView.setText(String.format("%d/%d", String.valueOf(content).length(), maxLength));
            titleDescription = mDialog.findViewById(R.id.title_description);
            title = mDialog.findViewById(R.id.title);

            // A nickname shows the extra description line. A signature gets its own title and
            // hint, and other types keep the layout defaults.
            switch (inputType) {
                case 0:
                    title.setText(R.string.edit_user_name);
                    titleDescription.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    title.setText(R.string.edit_user_sign);
                    inputView.setHint(R.string.enter_user_sign);
                    break;
                default:
                    break;
            }
            inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Asks for the soft keyboard to stay visible once the field is focused, so
                        // it opens together with the dialog.
                        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Everything below uses trimmed text, so input made only of spaces counts as
                    // empty and surrounding spaces are not counted.
                    String edit = inputView.getText().toString().trim();
                    // A nickname can be committed only when non-blank. The signature button is
                    // never disabled here, so an empty signature can be sent; onSuccess then shows
                    // the placeholder.
                    if (inputType == 0) {
                        if (edit.length() > 0) {
                            commitButton.setEnabled(true);
                        } else {
                            commitButton.setEnabled(false);
                        }
                    }
                    currentText = edit;
                    int len = edit.length();
                    wordLimitView.setText(String.format("%d/%d", len, maxLength));
                    if (!TextUtils.isEmpty(edit)) {
                        commitButton.setEnabled(true);
                        // 超过最大长度时截断
                        if (EditInfoDialog.this.maxLength > 0 && edit.length() > EditInfoDialog.this.maxLength) {
                            UserInfoEditorActivity.this.showToast(UserInfoEditorActivity.this.getString(R.string.word_count_on_max));
                            inputView.setText(editable.subSequence(0, EditInfoDialog.this.maxLength));
                            inputView.setSelection(inputView.getText().length());
                        }
                    }
                }
            };

            inputView.addTextChangedListener(textWatcher);
            // Disabled before the initial text is set. Setting a non-empty nickname below fires
            // the watcher, which enables the button again.
            if (inputType == 0) {
                commitButton.setEnabled(false);
            }
            try {
                // Setting the initial text runs the watcher, so the counter and button state are
                // recomputed from it. The cursor then goes to the end.
                if (!TextUtils.isEmpty(initialText)) {
                    inputView.setText(initialText);
                    inputView.setSelection(inputView.getText().toString().length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline: shows a toast through the activity handler and returns without
                    // sending. The click is still recorded on this path and on every other exit.
                    if (!NetworkUtil.isNetworkAvailable(UserInfoEditorActivity.this.getApplicationContext())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserInfoEditorActivity.this.showToast(UserInfoEditorActivity.this.getString(R.string.net_error_toast));
                            }
                        });
                        StatProxy.onClick(v);
                        return;
                    }
                    // Re-read at click time instead of trusting the watcher, so the value sent is
                    // the current trimmed text.
                    currentText = inputView.getText().toString().trim();
                    if (EditInfoDialog.this.inputType == 1) {
                        if (!DisplayUtils.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                            UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                            StatProxy.onClick(v);
                            return;
                        }
                        // Signature request. On failure only a toast appears and the dialog stays
                        // open, so the user can retry.
                        userCenterModel.editSignature(currentText, new UserInfoManager.EditCallback() {
                            @Override
                            public void onSuccess(Object signature) {
                                // Uses the value the server returned rather than currentText. A
                                // non-String result still shows the success toast and closes the
                                // dialog, but the row is left unchanged.
                                if (signature instanceof String && userEditorInfo != null) {
                                    userEditorInfo.setSignature((String)signature);

                                    String un = UserInfoEditorActivity.this.getString(R.string.user_none_signature);
                                    un = !TextUtils.isEmpty((String) signature) ? (String) signature : un;
                                    signatureView.setText(un);
                                }
                                UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.change_user_info_success));
                                hideKeyboardAndDismiss();
                            }

                            @Override
                            public void onFailure(String reason) {
                                String tip = TextUtils.isEmpty(reason) ? UserInfoEditorActivity.this.getResources().getString(R.string.common_net_error) : reason;
                                UserInfoEditorActivity.this.showToast(tip);
                            }
                        });
                    } else if (EditInfoDialog.this.inputType == 0) {
                        if (!DisplayUtils.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                            UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                            StatProxy.onClick(v);
                            return;
                        }
                        // Nickname request. Unlike the signature path, a failure here also closes
                        // the dialog.
                        userCenterModel.changeName(currentText, new UserInfoManager.EditCallback() {
                            @Override
                            public void onSuccess(Object name) {
                                if (name instanceof String && userEditorInfo != null) {
                                    userEditorInfo.setNickName((String) name);
                                    // Records a 30-day rename lock in the model that finish
                                    // returns.
                                    userEditorInfo.setNameLockDays(30);
                                    nameView.setText((String) name);
                                    // Passes the new nickname to LoginDefine.updateSignature
                                    // together with the dialog's activity.
                                    LoginDefine.updateSignature(activity, (String) name);
                                }
                                UserInfoEditorActivity.this.showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.change_user_info_success));
                                hideKeyboardAndDismiss();
                            }

                            @Override
                            public void onFailure(String reason) {
                                String tip = TextUtils.isEmpty(reason) ? UserInfoEditorActivity.this.getResources().getString(R.string.common_net_error) : reason;
                                UserInfoEditorActivity.this.showToast(tip);
                                hideKeyboardAndDismiss();
                            }
                        });
                    }
                    StatProxy.onClick(v);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboardAndDismiss();
                    StatProxy.onClick(v);
                }
            });
            // Night mask shown for as long as the dialog is up; the cancel listener above removes
            // it.
            if (getNightModeUtil() != null) {
                getNightModeUtil().showNightMask(true);
            }
        }

        /**
         * Hides the keyboard and dismisses after a 200 ms delay posted on the activity handler.
         * Nothing happens once onDestroy has cleared the handler. Any exception from hiding or
         * dismissing is printed and ignored.
         */
        private void hideKeyboardAndDismiss() {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mDialog.getCurrentFocus().getWindowToken(), 0);
                            mDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * initViews has to run first because it creates the handler that UserInfoManager receives. A
     * bundle without the parcel shows an error toast. No extras at all shows nothing, and the rows
     * keep their layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_editor);
        initViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            UserEditorInfo userEditorInfo = bundle.getParcelable("key_user_info");
            if (userEditorInfo != null) {
                this.userEditorInfo = userEditorInfo;
                refreshUserInfo();
            } else {
                showToast(getString(R.string.user_info_error));
            }
        }

        userCenterModel = new UserInfoManager(handler);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        // Registered with the local broadcast manager and unregistered in onDestroy, so only
        // in-process broadcasts reach avatarDecoReceiver.
        filter.addAction("BROADCAST_AVATAR_DECO_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(avatarDecoReceiver, filter);
    }

    /**
     * Finds the views, wires the row clicks to onClick and shows the header title and back button.
     * It also creates the handler and sets the starting decoration state.
     */
    private void initViews() {
        avatarView = findViewById(R.id.crop_img);
        avatarView.setOnClickListener(this);
        signatureView = findViewById(R.id.user_signature);
        genderView = findViewById(R.id.user_gender);
        nameView = findViewById(R.id.user_name);
        TextView titleView = findViewById(R.id.profile_header_title);
        avatarDecoView = findViewById(R.id.img_avatar_deco);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.user_info_edit_activity_title);
        View backView = findViewById(R.id.profile_header_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        findViewById(R.id.user_name_container).setOnClickListener(this);
        findViewById(R.id.user_gender_container).setOnClickListener(this);
        findViewById(R.id.user_signature_container).setOnClickListener(this);
        findViewById(R.id.user_decorate_container).setOnClickListener(this);

        // Messages posted here are handled by messageCallback; this has to happen before onCreate
        // builds UserInfoManager.
        handler = new WeakReferenceHandler(messageCallback);
        auditView = findViewById(R.id.tv_audit);

        // Same decision as avatarDecoReceiver: the decoration shows only when logged in and the
        // configured URL is non-empty.
        if ( LoginManager.isLoggedIn() )
        {
            String url = AppConfig.AvatarDecoConfig.getDecoUrl(LoginManager.getLoginState().getUserId());
            if(!TextUtils.isEmpty(url)) {
                avatarDecoView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(this).displayImage(url, avatarDecoView,
                        ImageOptionsProvider.getInstance().getTranslucentOptions());
            } else {
                avatarDecoView.setVisibility(View.GONE);
            }
        } else {
            avatarDecoView.setVisibility(View.GONE);
        }
        findViewById(R.id.nick_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from opening the help URL are printed and ignored, so a bad link does
                // not close the page.
                try {
                    URLCenter.excuteURL(UserInfoEditorActivity.this, AppConfig3.ReaderUrls.NICK_HELP_URL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Records a stat event each time the page resumes with extras, sending the "origin" int;
     * Bundle.getInt yields 0 when the key is missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Map<String, String> params = new HashMap<>();
            params.put("origin", String.valueOf(bundle.getInt("origin")));
            RDM.stat("event_Z148", params, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Routes row taps. Name and signature open the same dialog with caps 12 and 30 and types 0 and
     * 1. The gender row opens even when userEditorInfo is null. Every tap is recorded by StatProxy
     * after the switch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.crop_img:
                if (userEditorInfo != null) {
                    showAvatarDialog();
                    RDM.stat("event_Z150", null, ReaderApplication.getApplicationImp());
                }
                break;
            case R.id.user_name_container:
                if (userEditorInfo != null) {
                    showEditDialog(userEditorInfo.getNickName() == null ? "" : userEditorInfo.getNickName(), 12, 0);
                    RDM.stat("event_Z151", null, ReaderApplication.getApplicationImp());
                }
               break;
            case R.id.user_gender_container:
                showGenderDialog();
                RDM.stat("event_Z152", null, ReaderApplication.getApplicationImp());
                break;
            case R.id.user_signature_container:
                if (userEditorInfo != null) {
                    showEditDialog(userEditorInfo.getSignature() == null ? "" : userEditorInfo.getSignature(), 30, 1);
                    RDM.stat("event_Z153", null, ReaderApplication.getApplicationImp());
                }
                break;
            case R.id.user_decorate_container:
                // The decoration entry passes "index" set to "0" to JumpUtil.
                Bundle bundle = new Bundle();
                bundle.putString("index", "0");
                JumpUtil.jumpWithExtras(this, bundle, null);
                break;
            case R.id.profile_header_left_back:
                finish();
                break;
            case R.id.profile_header_right_button:
                JumpUtil.jump(this, null, null);
                RDM.stat("event_Z149", null, ReaderApplication.getApplicationImp());
                break;
            default:
                break;
        }
        StatProxy.onClick(view);
    }

    /**
     * Reuses the avatar selector layout and relabels its buttons. take_photo becomes 女 and sends
     * 1, and from_album becomes 男 and sends 0, matching the codes in refreshUserInfo. The result
     * comes back as message 20000002, and the dialog closes whether or not the request was sent.
     */
    private void showGenderDialog() {
        final BaseDialog dialog = new BaseDialog();
        dialog.initDialog(this, null,
                R.layout.dialog_user_icon_change_selector, 1, true);
        dialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                    showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                } else {
                    userCenterModel.changeGender(1);
                }
                dialog.dismiss();
                StatProxy.onClick(v);
            }
        });
        dialog.findViewById(R.id.from_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
                    showToast(ReaderApplication.getApplicationImp().getResources().getString(R.string.net_error_toast));
                } else {
                    userCenterModel.changeGender(0);
                }
                dialog.dismiss();
                StatProxy.onClick(v);
            }
        });

        TextView fromAlbum = (TextView) dialog.findViewById(R.id.from_album);
        fromAlbum.setText("男");

        TextView takePhoto = (TextView) dialog.findViewById(R.id.take_photo);
        takePhoto.setText("女");
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Clips stored values longer than the cap before opening, e.g. a 35-character signature with
     * cap 30 opens with its first 30 characters, so the dialog never starts over its limit.
     */
    private void showEditDialog(String content, int maxLength, int inputType) {
        if (content.length() > maxLength) {
            content = content.substring(0, maxLength);
        }
        new EditInfoDialog(this, content, inputType, maxLength).show();
    }

    /**
     * Each choice closes the selector first, then starts the camera path or the album path.
     */
    private void showAvatarDialog() {
        final BaseDialog dialog = new BaseDialog();
        dialog.initDialog(this, null, R.layout.dialog_user_icon_change_selector, 1, true);
        dialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestCameraPermissions();
                StatProxy.onClick(v);
            }
        });
        dialog.findViewById(R.id.from_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAlbum();
                StatProxy.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * With storage permission the gallery opens at once. Without it, the storage group is
     * requested under code 112, and onRequestPermissionsResult opens the gallery if the first
     * result is granted.
     */
    private void openAlbum() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.openGallery(this);
        } else {
            ActivityCompat.requestPermissions(this, PermissionConstants.storagePermissions, 112);
        }

    }

    /**
     * Handles three flows. Code 1017 turns the picked URI into a path and crops it. Code 1012 is
     * the crop-and-upload screen: result 1010 means the upload finished, so the new URL from
     * "_key" is stored, state becomes 2 (under review) and the audit label refreshes, while 1016
     * restarts the camera permission flow. Code 1011 with RESULT_OK adds the camera file to the
     * gallery and crops it with fromCamera true. Any exception is printed and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == EDIT_USER_INFO_PICK_PHOTO_REQUEST_CODE) {
                if (data != null && data.getData() != null) {
                    cropAvatar(ImagePathUtil.getPathFromUri(this, data.getData()), false);
                }
            } else if (requestCode == EDIT_USER_INFO_CROP_AND_UPLOAD_REQUEST_CODE) {
                if (resultCode == 1010) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && userEditorInfo != null) {
                        String url = bundle.getString("_key");
                        userEditorInfo.setAvatarUrl(url);
                        userEditorInfo.setAvatarState(2);
                        refreshAuditState();
                    }
                } else if (resultCode == 1016) {
                    requestCameraPermissions();
                }
            } else if (requestCode == 1011 && resultCode == RESULT_OK) {
                ImagePicker imagePicker = ImagePicker.getInstance();
                if (imagePicker.getCameraFile() != null) {
                    ImagePicker.addToGallery(this, imagePicker.getCameraFile());
                    cropAvatar(imagePicker.getCameraFile().getAbsolutePath(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes matched in onActivityResult; the camera uses 1011 and permission requests use
     * 112 and 113 as literals.
     */
    private static final int EDIT_USER_INFO_PICK_PHOTO_REQUEST_CODE = 1017;
    private static final int EDIT_USER_INFO_CROP_AND_UPLOAD_REQUEST_CODE = 1012;

    /**
     * Configures the shared ImagePicker singleton, which the crop-and-upload screen then reads.
     * reset clears earlier settings first, and the one selected item carries the path. An empty
     * path shows a toast and starts nothing.
     */
    private void cropAvatar(String uri, boolean fromCamera) {
        if (!TextUtils.isEmpty(uri)) {

            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.reset();
            imagePicker.setCropEnabled(true);
            imagePicker.setCropStyle(CropImageView.Style.CIRCLE);
            imagePicker.disableMultiSelect();
            // Minimum crop size comes from AppConfig.failCount; the output is set to 200 by 200.
            imagePicker.setMinWidth(AppConfig.failCount);
            imagePicker.setMinHeight(AppConfig.failCount);
            imagePicker.setWidth(200);
            imagePicker.setHeight(200);
            imagePicker.setCircleCrop(true);
            imagePicker.setFromCamera(fromCamera);

            ArrayList<ImageItem> selectItems = new ArrayList<>();
            ImageItem imageItem = new ImageItem();
            imageItem.path = uri;
            selectItems.add(imageItem);
            ImagePicker.getInstance().setSelectedItems(selectItems);

            Intent it = new Intent(this, UserCenterCropAvatarAndUploadActivity.class);
            startActivityForResult(it, EDIT_USER_INFO_CROP_AND_UPLOAD_REQUEST_CODE);
        } else {
            showToast(getString(R.string.pic_uri_error));
        }
    }

    /**
     * Requests only what is missing. A missing storage write permission also adds the read
     * permission, e.g. camera granted but storage not requests 2 permissions under 113. When
     * everything is held, the camera opens directly with code 1011.
     */
    private void requestCameraPermissions() {
        List<String> commitPermissions = new ArrayList<>();

        if (!hasPermission(Manifest.permission.CAMERA)) {
            commitPermissions.add(Manifest.permission.CAMERA);
        }
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            commitPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            commitPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (commitPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    commitPermissions.toArray(new String[0]), 113);
        } else {
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.openCamera(this, 1011);
        }
    }

    /**
     * Code 112 checks only the first result, and 0 is PERMISSION_GRANTED. Code 113 collects the
     * denied permissions and opens the camera when there are none. Otherwise it shows one tip line
     * per denied camera or write-storage permission; a denied read permission adds no line.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 112) {
                if (grantResults[0] == 0) {
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.openGallery(this);
                } else {
                    PermissionTipUtil.showPermissionTip(new String[]{
                            getString(R.string.album_permission)}, this);
                }
            } else if (requestCode == 113) {
                List<String> result = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != 0) {
                        result.add(permissions[i]);
                    }
                }

                if (result.size() == 0) {
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.openCamera(this, 1011);
                } else {
                    StringBuilder tip = new StringBuilder();
                    for (int j = 0; j < result.size(); j++) {
                        if (result.get(j).equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            tip.append(getString(R.string.permission_write_sdcard)).append("\n");
                        } else if (result.get(j).equalsIgnoreCase(Manifest.permission.CAMERA)) {
                            tip.append(getString(R.string.permission_take_photo)).append("\n");
                        }
                    }
                    PermissionTipUtil.showPermissionTip(new String[]{tip.toString()}, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the manager's results. 20000001 is a failure toast that uses the server text or a
     * generic network message. 20000002 is a gender success: arg1 updates the model and label, and
     * any non-zero code shows 女. It returns true for every message.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20000001:
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String)msg.obj)) {
                        showToast((String)msg.obj);
                    } else {
                        showToast(getResources().getString(R.string.common_net_error));
                    }

                    break;
                case 20000002:
                    int gender = msg.arg1;
                    if (userEditorInfo != null) {
                        userEditorInfo.setGender(gender);
                    }
                    if (gender == 0) {
                        genderView.setText("男");
                    } else {
                        genderView.setText("女");
                    }
                    if (msg.obj instanceof String && !TextUtils.isEmpty((String)msg.obj)) {
                        showToast((String)msg.obj);
                    } else {
                        showToast(getResources().getString(R.string.change_user_info_success));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending posts, including a delayed dialog dismiss, before the handler is nulled.
        // The manager is then detached, the receiver unregistered and the picker singleton
        // released.
        handler.removeCallbacksAndMessages(null);
        userCenterModel.clearHandler();
        handler = null;
        // 注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(avatarDecoReceiver);
        ImagePicker.release();
    }

    @Override
    public void finish() {
        // Whenever a model exists it is returned under "_key" with RESULT_OK, even if nothing
        // changed; the back button reaches here through finish.
        if (userEditorInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("_key", userEditorInfo);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}

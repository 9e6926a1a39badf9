/*
 * Shows a full-screen dialog for writing a note on a quoted line, with a 1000-character cap,
 * emoticon and border panels and a public/private toggle. Callers configure it through the
 * setters, register a RemarkListener, then show it; the listener gets onSubmit with the trimmed
 * text and privacy flag, or onExit. Keyboard visibility is inferred from layout passes:
 * layoutListener debounces them into keyboardHandler, which measures the visible frame and calls
 * onKeyboardShown or onKeyboardHidden. These keep the container's bottom padding and both popups'
 * heights equal to the keyboard height, so swapping keyboard and panels does not shift the layout.
 */
package com.qq.reader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.emotion.Emoticon;
import com.qq.reader.common.emotion.EmoticonPanelListener;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.statistics.param.ParamWriter;

public class RemarkDialog extends BaseDialog implements View.OnClickListener {
    private EditText editText = null;
    private TextView lineTextView;
    private LinearLayout container;
    private RelativeLayout titleLayout;
    private ImageView emotionButton;
    /**
     * Icon ids start as day variants; applyNightMode swaps them, and the click handlers read these
     * fields, so later toggles keep the active theme.
     */
    private int emotionDefaultIcon = R.drawable.icon_emotion_default_day;
    private int emotionSelectedIcon = R.drawable.icon_emotion_selected_day;
    private PopupWindow emotionPopup;
    private PopupWindow borderPopup;
    private TextView submitButton;
    private ImageView lockButton;
    private TextView lockTextView;
    private int publicIcon = R.drawable.icon_paragraph_comment_public;
    private int privateIcon = R.drawable.icon_paragraph_comment_private;
    private int commentDefaultIcon = R.drawable.icon_paragraph_comment_default;
    private ImageView borderButton;
    private ImageView redTipView;
    private int borderSelectedIcon = R.drawable.icon_paragraph_comment_border_selected;
    private int borderNormalIcon = R.drawable.icon_paragraph_comment_border_normal;
    private TextView textCountView;
    /**
     * Starts from the keyboard_height dimension so a panel can open with a usable height before
     * the keyboard is measured; onKeyboardShown then replaces it with the measured value.
     */
    private int keyboardHeight = 0;
    /**
     * Added to every bottom padding set in this class; nothing here changes it from 0.
     */
    private int bottomOffset = 0;
    private SystemEmoticonPanel emoticonPanel;
    private ParacommentBorderPanel borderPanel;
    private boolean isPrivate = false;
    private boolean allowPublic = true;
    private boolean isReply = false;
    private Context context;
    private boolean authorWordsMode;
    private boolean isReadOnly = false;
    /**
     * Hint that was in place before the border panel replaced it; restored whenever the border
     * panel closes.
     */
    String savedHint = "";
    private AlertDialog exitDialog;
    /**
     * Guards against adding layoutListener twice and tells onDismiss whether there is a listener
     * to remove.
     */
    private boolean layoutListenerAdded = false;

    public RemarkDialog(Activity activity) {
        this.context = activity;
        setEnableNightMask(false);
        // When the base class already holds a dialog, the whole view setup, including keyboard
        // tracking, is skipped.
        if (mDialog != null) {
            return;
        }
        setmStyleId(R.style.fullscreen_dim_dialog);
        initDialog(activity, null, R.layout.remark_dialog, 0, true);
        keyboardHeight = (int) activity.getResources().getDimension(R.dimen.keyboard_height);
        initViews();
        applyNightMode();
        // Must follow initViews, because the listener is attached to container's view tree
        // observer.
        addLayoutListener();
        // The keyboard is requested 300 ms later so the dialog window is up before the input
        // method is asked to open.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 300);
    }

    public RemarkDialog(Activity activity, boolean allowPublic, boolean isReadOnly) {
        this(activity);
        this.allowPublic = allowPublic;
        this.isReadOnly = isReadOnly;
        // Runs after the main constructor, so the views already exist; public notes being
        // disallowed or the dialog being read-only both force private mode.
        if (!allowPublic || isReadOnly) {
            this.isPrivate = true;
        }
    }

    private void initViews() {
        submitButton = mDialog.findViewById(R.id.profile_header_right_button);
        // Stays disabled until the text watcher sees non-blank text.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(actionListener);
        lineTextView = mDialog.findViewById(R.id.tv_line_text);
        editText = (EditText) mDialog.findViewById(R.id.remark_edit_text);
        editText.setHint(R.string.note_no_date_in_edit);
        editText.setHintTextColor(context.getResources().getColor(R.color.text_color_c801));
        lockButton = mDialog.findViewById(R.id.iv_lock);
        borderButton = mDialog.findViewById(R.id.iv_border);
        redTipView = mDialog.findViewById(R.id.redTip_iv);

        // The border button is tagged for statistics with no extra parameters.
        StatTags.setItemTag(borderButton, new ParamWriter() {
            @Override
            public void write(ParamMap params) {
            }
        });

        // The red dot stays until the border panel is first opened.
        if (AppConfig.ReadTipConfig.isBorderTipShown()) {
            redTipView.setVisibility(View.GONE);
        } else {
            redTipView.setVisibility(View.VISIBLE);
        }

        lockTextView = mDialog.findViewById(R.id.lock_tv);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The cap is checked on trimmed text but cut on the raw text: with 1005 characters
                // the first 1000 are kept, the cursor goes to 1000 and a toast is shown. setText
                // re-enters this watcher, which then sees at most 1000 trimmed characters.
                String commentTxt = editText.getText().toString().trim();
                if (commentTxt.length() > 1000) {
                    String noEnoughToastStr = "想法最多1000字";
                    CustomToast.makeToast(context, noEnoughToastStr, 0).show();
                    editText.setText(editText.getText().subSequence(0, 1000));
                    editText.setSelection(1000);
                }
                // The counter shows the trimmed length, so "  hi " reads 2/1000; the submit button
                // follows the same trimmed text.
                textCountView.setText(editText.getText().toString().trim().length() + "/1000");
                if (commentTxt.length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tapping the edit text while the border panel is open brings the keyboard back,
                // restores the saved hint and closes the panel; the border button opens that panel
                // with the edit text unfocused, so this fires on the next tap.
                if (hasFocus) {
                    if (null != borderPopup && borderPopup.isShowing()) {
                        showKeyboard();
                        editText.setHint(savedHint);
                        borderPopup.dismiss();
                    }
                }
            }
        });

        // Focus is requested up front so the delayed showKeyboard targets this field.
        editText.requestFocus();
        emotionButton = mDialog.findViewById(R.id.iv_emotion);
        emotionButton.setOnClickListener(this);
        mDialog.findViewById(R.id.profile_header_left_back).setOnClickListener(this);
        container = mDialog.findViewById(R.id.ll_container);
        textCountView = mDialog.findViewById(R.id.tv_text_size);
        lockButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        borderPanel = new ParacommentBorderPanel(context);
        emoticonPanel = new SystemEmoticonPanel(context, new EmoticonPanelListener() {
            @Override
            public void onDelete() {

                // Deleting from the emoticon panel sends a synthetic DEL key-down to the edit
                // text, so it removes text at the cursor as the keyboard's backspace would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }

            @Override
            public void onEmoticonClick(Emoticon emoticon) {
                EmotionParser.insertEmoticon(context, editText, emoticon);
            }

            @Override
            public boolean onEmoticonLongClick(Emoticon emoticon) {
                return false;
            }

            @Override
            public void onEmoticonPreview(Emoticon emoticon, Emoticon preEmoticon,
                           Drawable drawable) {
            }

            @Override
            public void onEmoticonRelease(Emoticon emoticon) {
            }
        });

        // Both popups take the keyboard's height so, once shown at the bottom, they fill the space
        // the keyboard left.
        emotionPopup = new PopupWindow(emoticonPanel, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        borderPopup = new PopupWindow(borderPanel,  ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);

        LinearLayout bottomLayout = mDialog.findViewById(R.id.ll_input_bottom);
        titleLayout = mDialog.findViewById(R.id.remark_dialog_title);


        // Remark style 0 uses a compact layout: no quoted line, a smaller top margin and shorter
        // title and bottom bars.
        if (AppConfig.ThemeConfig.getRemarkStyle(context) == 0) {
            lineTextView.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) editText.getLayoutParams()).topMargin = DisplayUtils.dip2px(6f);

            bottomLayout.getLayoutParams().height = DisplayUtils.dip2px(32f);
            editText.setPadding(DisplayUtils.dip2px(10f), DisplayUtils.dip2px(10f), DisplayUtils.dip2px(10f), DisplayUtils.dip2px(10f));

            titleLayout.getLayoutParams().height = DisplayUtils.dip2px(35f);
        }

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
                // Back opens the exit check only when the keyboard is down and no exit dialog is
                // already showing, so repeated back events do not stack confirmation dialogs.
                if (arg1 == KeyEvent.KEYCODE_BACK && !keyboardShown && (exitDialog == null || !exitDialog.isShowing())) {
                    confirmExit();
                }
                // Returning false leaves the key unconsumed, so the dialog's default back handling
                // still runs.
                return false;
            }
        });
    }

    private void applyNightMode() {
        // Night styling is applied only when the dialog has an activity; otherwise the day colours
        // and icon ids stay.
        if (AppConfig.ThemeConfig.nightMode && getActivity() != null) {
            container.setBackgroundColor(getActivity().getResources().getColor(R.color.night_mode_background));
            titleLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            lineTextView.setBackgroundColor(getActivity().getResources().getColor(R.color.section_comment_line_night));
            lineTextView.setTextColor(getActivity().getResources().getColor(R.color.text_color_c101));
            textCountView.setTextColor(getActivity().getResources().getColor(R.color.text_color_c103));

            submitButton.setTextColor(getActivity().getResources().getColorStateList(R.color.create_section_comment_btn_text_night_selector));

            lockTextView.setTextColor(getActivity().getResources().getColor(R.color.text_color_c102));

            borderSelectedIcon = R.drawable.icon_paragraph_comment_border_selected_night;
            borderNormalIcon = R.drawable.icon_paragraph_comment_border_normal_night;
            emotionDefaultIcon = R.drawable.icon_emotion_default_night;
            emotionButton.setImageResource(emotionDefaultIcon);
            // Only the icons on screen now are replaced here; the selected variants take effect
            // the next time a panel opens.
            borderButton.setImageResource(borderNormalIcon);

            emotionSelectedIcon = R.drawable.icon_emotion_selected_night;

            privateIcon = R.drawable.icon_paragraph_comment_private_night;
            publicIcon = R.drawable.icon_paragraph_comment_public_night;
            // Resets the lock to the public icon and label, as setPrivate(false) would show.
            lockButton.setImageResource(publicIcon);

            lockTextView.setText("公开");

            editText.setBackground(getActivity().getResources().getDrawable(R.drawable.create_section_commment_edit_bg_night));
            editText.setHintTextColor(getActivity().getResources().getColor(R.color.text_color_c102));
            editText.setTextColor(getActivity().getResources().getColor(R.color.text_color_c103));

            // Used by setPublicAllowed(false) as the lock icon.
            commentDefaultIcon = R.drawable.icon_paragraph_comment_default_night;
            emoticonPanel.setNightMode();
            borderPanel.setNightMode();
        }
    }

    @Override
    public void show() {
        // recordEvent drops these events when the dialog is read-only.
        super.show();
        recordEvent("event_Z84");
        recordEvent("event_B473");
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Removes the layout listener and any pending measurement so keyboardHandler does not run
        // after dismissal; it reads getActivity() when it handles a message.
        if (layoutListenerAdded) {
            if (container != null && container.getViewTreeObserver() != null) {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        if (null != keyboardHandler && keyboardHandler.hasMessages(0)) {
            keyboardHandler.removeMessages(0);
        }
    }

    /**
     * Only a false value changes the views: it forces private mode and sets the default comment
     * icon, the private label and a fixed hint. Passing true only updates the flag.
     */
    public void setPublicAllowed(boolean allowPublic) {
        this.allowPublic = allowPublic;
        if (!this.allowPublic) {
            editText.setHint("本书籍暂不支持公开想法");
            lockButton.setImageResource(commentDefaultIcon);
            lockTextView.setText("私密");
            isPrivate = true;
        }
    }
    public void setReplyTo(String name) {
        // Reply mode hides the lock, and the lock click handler keeps replies public.
        isReply = true;
        lockButton.setVisibility(View.GONE);
        editText.setHint("回复" + name + ":");
        editText.setHintTextColor(context.getResources().getColor(R.color.text_color_c801));
    }
    public void setLineText(String lineText) {
        if (lineText != null) {
            lineTextView.setText(lineText);
        }
    }

    public void setContent(String content) {
        if (editText != null) {
            // Emoticon codes are parsed into images at the edit text's size; the cursor is set at
            // content.length(), so content must not be null.
            editText.setText(EmotionParser.parse(context, content, editText.getTextSize(), 1f, 3));
            editText.setSelection(content.length());
        }
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
        // Changes only the flag, icon and label; it does not check allowPublic or isReadOnly,
        // unlike the lock click handler.
        lockButton.setImageResource(isPrivate ? privateIcon:publicIcon);
        lockTextView.setText(isPrivate ? "私密":"公开");
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
        // Read-only forces private; the lock icon and label are left as they are.
        if (this.isReadOnly) {
            this.isPrivate = true;
        }
    }



    private void confirmExit() {
        recordEvent("event_Z85");
        // All whitespace is stripped first, so text like "  \n " exits at once without asking;
        // listener must be set before this runs.
        String content = editText.getText().toString().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(content)) {
            listener.onExit();
            cancel();
        } else {
            // With real text a confirmation dialog is built; only its positive button calls onExit
            // and closes this dialog.
            exitDialog = new AlertDialog.AlertDialogBuilder(context).setTitle("提示").setMessage("退出后已编辑的内容将无法保存").useDefaultStyle().setPositiveButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    listener.onExit();
                    cancel();

                }
            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();
            exitDialog.setDialogHeight(context.getResources().getDimensionPixelOffset(R.dimen.main_back_dialog_height));
            // Shown only while the owning activity is not finishing.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                exitDialog.show();
            }
        }
    }
    public void adjustWindowHeight(int height) {
        if (null != mDialog) {
            Window window = mDialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The height is reduced by AppConfig.lastTab when the device has a navigation bar
                // that is not hidden: 1800 requested becomes 1800 minus lastTab.
                params.height = height;
                if (ScreenModeUtils.checkDeviceHasNavigationBar(getActivity()) && !AppConfig.AppConfigPrefs.isNavigationHidden(getActivity())) {
                    params.height -= AppConfig.lastTab;
                }
            }
        }
    }

    /**
     * Set through setListener; the exit, back and submit paths call it without a null check.
     */
    RemarkListener listener;

    public void setListener(RemarkListener listener) {
        this.listener = listener;
    }

    public interface RemarkListener {
        /**
         * content is the editor text trimmed at both ends; isPrivate is the privacy state at
         * submit time.
         */
        void onSubmit(String content, boolean isPrivate);

        void onExit();
    }

    private void hideKeyboard() {
        DisplayUtils.KeyboardUtils.hideKeyboard(editText.getWindowToken(), context);
    }

    private void showKeyboard() {
        DisplayUtils.KeyboardUtils.showKeyboard(editText, context);
    }

    private void addLayoutListener() {
        if (!layoutListenerAdded) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = true;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler keyboardHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Rect r = new Rect();
            if (message.what == 0) {
                View view = getActivity().getWindow().getDecorView();
                // Keyboard height is the root view's height minus the visible frame's bottom, less
                // AppConfig.lastTab when a shown navigation bar is counted in that gap.
                view.getWindowVisibleDisplayFrame(r);
                int height = view.getRootView().getHeight();
                if (ScreenModeUtils.checkDeviceHasNavigationBar(getActivity()) && !AppConfig.AppConfigPrefs.isNavigationHidden(getActivity())) {
                    height = height - r.bottom - AppConfig.lastTab;
                } else {
                    height = height - r.bottom;
                }
                // A gap over 150 px counts as a keyboard: root 2000 with visible bottom 1200 gives
                // 800 and reports shown; bottom 1950 gives 50 and reports hidden. Each callback
                // fires only on a change of keyboardShown.
                if (height > 150) {
                    // 软键盘可见
                    if (!keyboardShown) {
                        onKeyboardShown(height);
                    }
                } else {
                   if (keyboardShown) {
                        onKeyboardHidden();
                    }
                }
            }
        }
    };

    private void onKeyboardShown(int realKeyboardHeight) {
        // Remembers the measured height, pads the container by it so content sits above the
        // keyboard, and resizes both popups so a panel opened next has the same height.
        keyboardHeight = realKeyboardHeight;
        container.setPadding(0, 0, 0, bottomOffset + realKeyboardHeight);
        emotionPopup.setHeight(realKeyboardHeight);
        borderPopup.setHeight(realKeyboardHeight);
        keyboardShown = true;
    }

    private void onKeyboardHidden() {
        // Padding stays while either popup is open, because opening a panel hides the keyboard and
        // the panel needs that space; keyboardShown stays true in that case too.
        if (!emotionPopup.isShowing() && !borderPopup.isShowing()) {
            container.setPadding(0, 0, 0, 0);
            emotionPopup.dismiss();
            borderPopup.dismiss();
            keyboardShown = false;
        }
    }

    /**
     * True between a measured show and a measured hide, and stays true while a panel holds the
     * keyboard's space; the back-key handler reads it.
     */
    private boolean keyboardShown = false;
    // Debounces layout changes before measuring the soft keyboard height.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (null != keyboardHandler) {
                if (keyboardHandler.hasMessages(0)) {
                    keyboardHandler.removeMessages(0);
                }
                // Each layout pass restarts the 50 ms delay, so measurement happens once layout
                // has been quiet for 50 ms.
                keyboardHandler.sendEmptyMessageDelayed(0, 50);
            }
        }
    };


    private DebouncedClickListener actionListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.profile_header_right_button:
                    recordEvent("event_Z86");
                    // The blank check strips all whitespace, but the submitted content is the
                    // original text only trimmed at the ends.
                    String content = editText.getText().toString().replaceAll("\\s*", "").trim();
                    if (!TextUtils.isEmpty(content)) {
                        // Private notes need no login; public ones from a logged-out user start
                        // login and are submitted only if it returns result code 1.
                        if (isPrivate || LoginManager.isLogin()) {
                            listener.onSubmit(editText.getText().toString().trim(), isPrivate);

                        } else {
                            // Requires the constructing activity to be a ReaderBaseActivity; the
                            // cast fails otherwise.
                            ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) context;
                            readerBaseActivity.startLogin();
                            readerBaseActivity.setLoginNextTask(new LoginCallback2() {

                                @Override
                                public void onLoginResult(int resultCode) {
                                    if (resultCode == 1) {
                                        listener.onSubmit(editText.getText().toString().trim(), isPrivate);
                                    }
                                }
                            });
                        }

                        // Whether submitted now or pending login, the keyboard is hidden and this
                        // dialog is cancelled 500 ms later.
                        hideKeyboard();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                RemarkDialog.this.cancel();
                            }
                        }, 500);
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_header_left_back:
                hideKeyboard();
                confirmExit();
                break;
            case R.id.iv_emotion:
                // The emoticon button toggles: when its panel is open, focus and keyboard return
                // and the panel closes.
                if (emotionPopup.isShowing()) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    showKeyboard();
                    emotionPopup.dismiss();
                    emotionButton.setImageResource(emotionDefaultIcon);
                } else {
                    // Opening it first closes the border panel, restoring the saved hint and the
                    // border icon.
                    if (borderPopup.isShowing()) {
                        borderPopup.dismiss();
                        editText.setHint(savedHint);
                        borderButton.setImageResource(borderNormalIcon);
                    }
                    // Zero padding means the keyboard is down, so space is reserved here; when it
                    // is up the padding already matches.
                    if (container.getPaddingBottom() == 0) {
                        container.setPadding(0, 0, 0, keyboardHeight + bottomOffset);
                    }
                    // The popup is shown before the keyboard is hidden, so onKeyboardHidden sees
                    // it open and keeps the padding.
                    emotionPopup.showAtLocation((View) container.getParent(), Gravity.BOTTOM, 0, 0);
                    emotionButton.setImageResource(emotionSelectedIcon);
                    hideKeyboard();


                }
                break;
            case R.id.iv_border: {
                // Closing the border panel gives focus, the saved hint and the keyboard back to
                // the edit text.
                if (borderPopup.isShowing()) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    editText.setHint(savedHint);
                    showKeyboard();
                    borderPopup.dismiss();
                    borderButton.setImageResource(borderNormalIcon);
                } else {
                    // Focus is cleared so the next tap on the edit text fires the focus listener,
                    // which closes this panel; the current hint is saved first so it can be
                    // restored.
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.clearFocus();
                    savedHint = editText.getHint().toString();
                    editText.setHint("选择炫彩边框，让你的想法脱颖而出");
                    if (emotionPopup.isShowing()) {
                        emotionPopup.dismiss();
                        emotionButton.setImageResource(emotionDefaultIcon);
                    }
                    if (container.getPaddingBottom() == 0) {
                        container.setPadding(0, 0, 0, keyboardHeight + bottomOffset);
                    }
                    borderPopup.showAtLocation((View) container.getParent(), Gravity.BOTTOM, 0, 0);
                    borderButton.setImageResource(borderSelectedIcon);
                    hideKeyboard();
                    // The red tip disappears on first open and the shown state is persisted, so
                    // later dialogs start with it hidden.
                    if (redTipView != null && redTipView.getVisibility() == View.VISIBLE) {
                        redTipView.setVisibility(View.GONE);
                        AppConfig.ReadTipConfig.setBorderTipShown(true);
                    }
                }
                recordEvent("event_B474");
                break;
            }
            case R.id.iv_lock:
                recordEvent("event_Z87");
                // When public is not allowed or the dialog is read-only, the lock only reasserts
                // private without changing the icon; replies are forced public.
                if (!allowPublic || isReadOnly) {
                    isPrivate = true;
                } else {
                    if (isReply) {
                        isPrivate = false;
                        StatProxy.onClick(v);
                        // Returns early after recording the click, so the shared StatProxy call
                        // below is not made twice.
                        return;
                    }
                    setPrivate(!isPrivate);
                }
              default:
                  break;
        }
        // Every click handled here, except the reply case above, is reported through StatProxy at
        // this point.
        StatProxy.onClick(v);
    }

    /**
     * The lock is hidden and the hint changed only when public is allowed and author-words mode is
     * on.
     */
    public void setAuthorWordsMode(boolean isAuthorWordsMode){
        // The flag is stored even when the lock and hint are left unchanged.
        this.authorWordsMode = isAuthorWordsMode;
        if(allowPublic && authorWordsMode){
            lockButton.setVisibility(View.GONE);
            editText.setHint(R.string.note_no_date_in_authorwords_edit);
        }
    }

    private void recordEvent(String tag) {
        // Read-only dialogs record no RDM events.
        if (!isReadOnly) {
            RDM.stat(tag, null, context);
        }
    }
}

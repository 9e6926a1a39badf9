/*
 * Builds a reply dialog with a text box, submit and cancel buttons, an optional length counter and
 * an emoticon panel shown in a popup where the soft keyboard would sit. A global layout listener
 * on the root view measures the keyboard after each layout pass, updating the shared
 * keyboardVisible flag and keyboardHeight that the emoticon button uses to size and place the
 * popup. Callers set title, hint, limit and toast text after construction and receive the entered
 * text through ReplyListener. The listener is attached in the constructor, removed in onDismiss
 * and attached again in show.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.emotion.Emoticon;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.emotion.EmoticonPanelListener;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.emotion.TextEmoticon;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyGenericDialog extends BaseDialog {

    private TextView titleView, submitView, cancelView, limitView;
    private TextView subtitleView;
    private EditText editText;
    private ImageView emotionButton;
    private View rootView;
    /**
     * Set and cleared only by the delayed check in layoutListener; read by the emoticon button to
     * decide whether the container needs bottom padding.
     */
    private boolean keyboardVisible;
    private View emotionContainer;
    private PopupWindow emotionPopup;
    /**
     * False until the first measured height is stored, so the first measurement always replaces
     * the resource default.
     */
    private boolean hasKeyboardHeight;
    /**
     * keyboardHeight starts from a dimension resource and is replaced by measured heights;
     * maxLength of zero or less means no limit.
     */
    private int keyboardHeight, maxLength;
    private String toastMessage;
    private Activity activity;
    private boolean layoutListenerAdded;

    public ReplyGenericDialog(Activity activity) {
        this.activity = activity;
        // The views are built only when the base dialog has not created a dialog yet.
        if (dialog == null) {
            this.initDialog(activity, null, R.layout.reply_pk_dialog_layout, 1, true);
            this.keyboardHeight = (int) activity.getResources().getDimension(R.dimen.keyboard_height);
            initViews();
            // Removed in onDismiss and added again in show, so keyboard tracking continues when
            // the dialog is shown again.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = true;
        }
    }

    private void initViews() {
        rootView = dialog.findViewById(R.id.root_view);
        titleView = dialog.findViewById(R.id.reply_dialog_title);
        subtitleView = dialog.findViewById(R.id.reply_dialog_subtitle);
        editText = dialog.findViewById(R.id.reply_dialog_edt);
        submitView = dialog.findViewById(R.id.reply_dialog_submit);
        cancelView = dialog.findViewById(R.id.reply_dialog_cancel);
        limitView = dialog.findViewById(R.id.reply_dialog_limit);
        emotionButton = dialog.findViewById(R.id.reply_emotion);
        emotionContainer = dialog.findViewById(R.id.emotion_container);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Keeps the keyboard shown whenever the text box gains focus.
                if (b && dialog.getWindow() != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        // Submit starts disabled and is enabled only by the text watcher below once non-blank text
        // exists.
        submitView.setEnabled(false);
        SystemEmoticonPanel systemEmoticonPanel = new SystemEmoticonPanel(activity, new EmoticonPanelListener() {
            @Override
            public void onDelete() {
                // Sends a backspace key down to the text box, so the panel's delete removes text
                // just as the keyboard's delete would.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }

            @Override
            public void onEmoticonRelease(Emoticon emoticon) {

            }

            @Override
            public void onEmoticonPreview(Emoticon emoticon, Emoticon prefix, Drawable emoticonDrawable) {
            }

            @Override
            public void onEmoticonClick(Emoticon emoticon) {
                // Rejects the emoticon before insertion when its text would overflow the limit,
                // e.g. limit 140, 138 chars present and 4 emoticon chars gives 142 > 140, so a
                // toast shows and nothing is inserted.
                if (maxLength > 0 && emoticon instanceof TextEmoticon) {
                    TextEmoticon emo = (TextEmoticon) emoticon;
                    if (!TextUtils.isEmpty(emo.text) && (emo.text.length() + editText.getText().length() > maxLength)) {
                        if (!TextUtils.isEmpty(toastMessage)) {
                            CustomToast.makeToast(activity, toastMessage, 0).show();
                        }
                        return;
                    }
                }
                EmotionParser.insertEmoticon(activity, editText, emoticon);
            }

            @Override
            public boolean onEmoticonLongClick(Emoticon emoticon) {
                return false;
            }
        });
        // The popup starts at the current keyboardHeight; updateKeyboardHeight resizes it when a
        // real height is measured.
        emotionPopup = new PopupWindow(systemEmoticonPanel, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        emotionPopup.setInputMethodMode(16);
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping while the panel is open switches back to the keyboard and removes the
                // padding that reserved room for the panel.
                if (emotionPopup.isShowing()) {
                    showSoftInput();
                    emotionContainer.setPadding(0, 0, 0, 0);
                    emotionPopup.dismiss();
                    emotionButton.setImageResource(R.drawable.bookclub_emotion_gray);
                } else {
                    // Uses the last measured height so the panel covers the same area the keyboard
                    // did.
                    emotionPopup.setHeight(keyboardHeight);
                    // With the keyboard hidden, padding the bottom by the panel's height lifts the
                    // dialog content above the popup; with it visible the keyboard already pushes
                    // the content up.
                    if (!keyboardVisible) {
                        emotionContainer.setPadding(0, 0, 0, keyboardHeight);
                    } else {
                        emotionContainer.setPadding(0, 0, 0, 0);
                    }
                    // Anchors at the bottom of the container's parent, offset by -keyboardHeight
                    // on the y axis.
                    emotionPopup.showAtLocation((View) (emotionContainer).getParent(), Gravity.BOTTOM, 0, -keyboardHeight);
                    emotionButton.setImageResource(R.drawable.bookclub_emotion_green);
                }
                StatProxy.onClick(v);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the listener runs, on submit and cancel alike; the
                // dialog itself is not dismissed here.
                hideSoftInput();
                if (listener != null) {
                    listener.onSubmit(ReplyGenericDialog.this, editText.getText().toString());
                }
                StatProxy.onClick(v);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (listener != null) {
                    listener.onCancel(ReplyGenericDialog.this);
                }
                StatProxy.onClick(v);
            }
        });

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trims before checking, so input of only spaces keeps submit disabled.
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    if (submitView.isEnabled()) {
                        submitView.setEnabled(false);
                    }
                } else {
                    if (!submitView.isEnabled()) {
                        submitView.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Re-adds the layout listener if onDismiss removed it; the flag stops a second
        // registration on the first show after construction.
        if (!layoutListenerAdded) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = true;
        }
        // Clears any padding left from an emoticon panel open when the dialog last closed.
        emotionContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The popup is a separate window, so it is closed here and the button icon reset to gray.
        if (emotionPopup.isShowing()) {
            emotionPopup.dismiss();
            emotionButton.setImageResource(R.drawable.bookclub_emotion_gray);
        }
        removeLayoutListener();
    }

    private void showSoftInput() {
        if (activity != null) {
            DisplayUtils.KeyboardUtils.showKeyboard(editText, activity);
        }
    }

    private void hideSoftInput() {
        if (activity != null) {
            DisplayUtils.KeyboardUtils.hideKeyboard(editText.getWindowToken(), activity);
        }
    }

    /**
     * Called only from layoutListener with heights over 100, so it stores a new popup height
     * whenever the measured height changes.
     */
    private void updateKeyboardHeight(int height) {
        if ((height > 100 && height != keyboardHeight) || !hasKeyboardHeight) {
            keyboardHeight = height;
            hasKeyboardHeight = true;
            emotionPopup.setHeight(keyboardHeight);
        }
    }

    private void onKeyboardShown(int height) {

    }

    private void onKeyboardHidden() {

    }

    /**
     * 移去监听
     */
    public void removeLayoutListener() {

        if (layoutListenerAdded) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
            // Cleared so a repeated dismiss does not remove it twice.
            layoutListenerAdded = false;
        }
    }


    /**
     * 监听视图树对象
     * **/
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Each layout pass starts a new timer whose task waits 100 ms, then measures on the UI
            // thread, giving the window time to settle after a keyboard change.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // One-shot: ends the timer thread once this task has run.
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Rect rect = new Rect();
                            View decorView = activity.getWindow().getDecorView();
                            decorView.getWindowVisibleDisplayFrame(rect);

                            // Keyboard height is the root view height minus the bottom of the
                            // visible frame, e.g. 2000 - 1200 = 800.
                            int rootInvisibleHeight = decorView.getRootView().getHeight();
                            int keyboardHeight = 0;
                            // On Lollipop and later with a navigation bar, AppConfig.lastTab is
                            // also subtracted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ScreenModeUtils.checkDeviceHasNavigationBar(activity)) {
                                keyboardHeight = rootInvisibleHeight - rect.bottom - AppConfig.lastTab;
                            } else {
                                keyboardHeight = rootInvisibleHeight - rect.bottom;
                            }

                            // Heights of 100 or less count as no keyboard; the flag checks make
                            // each branch act only on a hidden-to-shown or shown-to-hidden change.
                            if (keyboardHeight > 100) {
                                if (!keyboardVisible) {
                                    keyboardVisible = true;
                                    emotionContainer.setPadding(0, 0, 0, 0);
                                    emotionPopup.dismiss();
                                    updateKeyboardHeight(keyboardHeight);
                                    onKeyboardShown(keyboardHeight);
                                }
                            } else {
                                // Closes the emoticon panel whenever the keyboard goes away.
                                if (keyboardVisible) {
                                    keyboardVisible = false;
                                    onKeyboardHidden();
                                    emotionPopup.dismiss();
                                }
                            }
                        }
                    });
                }
            }, 100);
        }
    };

    /**
     * Sets the limit, shows the counter as "0/limit" and adds a watcher that trims overflow; with
     * a limit of zero or less only the counter is hidden. Each call with a positive limit adds
     * another watcher.
     */
    public void setMaxLength(final int maxLength){
        this.maxLength = maxLength;
        if (maxLength > 0) {
            limitView.setVisibility(View.VISIBLE);
            limitView.setText(String.format("%d/%d",0,maxLength));
            editText.addTextChangedListener(new SimpleTextWatcher() {
                int start;
                int after;
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    super.beforeTextChanged(charSequence, start, count, after);
                    // Remembers where the edit starts and how many characters it inserts, for use
                    // in afterTextChanged.
                    this.start = start;
                    this.after = after;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = editText.getText().toString();
                    int count = 0;
                    int delCount = 0;
                    if (!TextUtils.isEmpty(text)) {
                        // Only text over the limit is cut; text at or under the limit just updates
                        // the counter.
                        if (text.length() > ReplyGenericDialog.this.maxLength) {
                            if (!TextUtils.isEmpty(toastMessage)) {
                                CustomToast.makeToast(activity, toastMessage, 0).show();
                            }
                            delCount = text.length() - ReplyGenericDialog.this.maxLength;
                            // Removes the overflow from the end of the inserted span, e.g. limit
                            // 10, 8 chars present, 5 pasted at start 8: delCount 3, startIndex 8 +
                            // 5 - 3 = 10, endIndex 13, so the last 3 pasted chars go.
                            int startIndex = start + after - delCount;
                            int endIndex = startIndex + delCount;
                            Logger.i("ReplyGenericDialog","delCount = "+delCount+" endIndex = "+endIndex);
                            // The range check skips the delete when the computed span falls
                            // outside the text.
                            if(startIndex >= 0 && endIndex <= text.length()) {
                                // Deleting changes the text again, so this watcher runs once more
                                // on the trimmed text before this call finishes.
                                s.delete(startIndex, endIndex);
                            }

                        }
                        // Counts from the edit text after any deletion, so the counter shows the
                        // trimmed length.
                        count = editText.getText().toString().length();
                        Logger.i("ReplyGenericDialog","afterRemove is "+count);
                    }
                    // Empty text leaves count at 0, giving "0/limit".
                    limitView.setText(String.format("%d/%d",count,ReplyGenericDialog.this.maxLength));
                }
            });
        } else {
            limitView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null values are ignored here and in the two setters below, so the layout's existing
     * text stays.
     */
    public void setHint(String hint) {
        if(!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    public void setTitle(String title) {
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setSubtitle(String subtitle) {
        if(!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
        }
    }

    /**
     * Shown when an emoticon or typed text would exceed maxLength; an empty message suppresses the
     * toast.
     */
    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    /**
     * No-op TextWatcher so the anonymous watchers here only override the callbacks they use.
     */
    public static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Null until setListener is called; the submit and cancel handlers check for null before use.
     */
    private ReplyListener listener;

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    /**
     * onSubmit gets the untrimmed text; neither callback dismisses the dialog on its own.
     */
    public interface ReplyListener {
        void onSubmit(BaseDialog dialog, String reply);

        void onCancel(BaseDialog dialog);
    }
}

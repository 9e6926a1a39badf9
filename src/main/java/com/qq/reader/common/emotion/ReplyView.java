/*
 * A reply bar that pairs a text box with a send button and reports edits, sends and cancels to one
 * ReplyActionListener. A text watcher keeps the button enabled only while there is text. A focus
 * listener shows the optional mask while the box has focus, and calls onCancel when focus leaves.
 * A send passes the text on only after the listener's checkLogin agrees. resetInput clears the box
 * and moves focus to the parent layout when one was set, so resetting also hides the mask and
 * fires onCancel.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.CustomToast;

/**
 * 底部回复框：输入框和发送键。输入时显示遮罩，发送前先经 checkLogin 放行，输入框失去焦点即取消
 */
public class ReplyView extends HookLinearLayout {

    private EditText editText;
    private View sendView;
    private View mask;
    private ViewGroup parentLayout;
    /**
     * Null until setReplyActionListener; each callback checks it, so edits, sends and cancels are
     * dropped while it is unset.
     */
    private ReplyActionListener listener;
    /**
     * Toast text for cut input; while null or empty, input is still cut but no toast shows.
     */
    private String maxHint;

    public ReplyView(Context context) {
        this(context, null);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.reply_view, this, true);
        editText = (EditText) findViewById(R.id.reply_edit);
        sendView = findViewById(R.id.reply_send);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText and resetInput, so clearing the box
                // disables the button and passes an empty text to onTextChanged.
                sendView.setEnabled(s.length() > 0);
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mask != null) {
                    mask.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                }
                // Any loss of focus counts as a cancel, including the one resetInput causes after
                // a send.
                if (!hasFocus && listener != null) {
                    listener.onCancel();
                }
            }
        });
        // The box starts empty and no change event has run yet, so the button is disabled by hand.
        sendView.setEnabled(false);
        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence text = editText.getText();
                // checkLogin is only asked once there is text and a listener; when it returns
                // false the text stays in the box, ready to send after the login.
                if (TextUtils.isEmpty(text) || listener == null || !listener.checkLogin()) {
                    return;
                }
                listener.onSend(text);
            }
        });
    }

    public void setReplyActionListener(ReplyActionListener listener) {
        this.listener = listener;
    }

    /** 输入时显示、收起时隐藏的遮罩 */
    public void setMask(View mask) {
        this.mask = mask;
    }

    /** 收起输入时接过焦点的父布局 */
    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
        // In touch mode a view that is not focusable in touch mode cannot take focus, so without
        // this resetInput could not pull focus off the text box.
        parentLayout.setFocusableInTouchMode(true);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // Puts the caret after the new text rather than at its start.
        editText.setSelection(editText.length());
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public float getTextSize() {
        return editText.getTextSize();
    }

    /** 超过最大长度时提示的文字 */
    public void setMaxHint(String maxHint) {
        this.maxHint = maxHint;
    }

    public void setMaxLength(final int maxLength) {
        // Replaces every filter set before, so only the last maxLength given holds.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the whole input fits, and otherwise the part that
                // fits. For example, with maxLength 10, 9 characters typed and 2 more pasted, it
                // keeps 1, so the toast shows whenever input is cut.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null && !TextUtils.isEmpty(maxHint)) {
                    CustomToast.makeToast(getContext(), maxHint, Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        }});
    }

    public void requestInputFocus() {
        editText.requestFocus();
    }

    /** 清空输入并收起 */
    public void resetInput() {
        // Fires the text watcher, which disables send and reports the empty text.
        editText.setText("");
        if (parentLayout != null) {
            // Taking focus away from the box hides the mask and fires onCancel; clearFocus is the
            // fallback when no parent layout was set.
            parentLayout.requestFocus();
        } else {
            editText.clearFocus();
        }
    }

    public interface ReplyActionListener {
        void onTextChanged(CharSequence text);

        void onSend(CharSequence text);

        /** 发送前的放行检查，未登录时发起登录并返回 false */
        boolean checkLogin();

        void onCancel();
    }
}

/*
 * Builds a dialog from the reader_alert_dialog layout that spans the window's width. Its title bar
 * starts hidden and shows only once a title is set. AlertDialogBuilder stores each setting without
 * touching any view. In create it applies only the settings that were given, meaning non-null text
 * and a non-zero icon, and then always applies both cancel flags. show creates and shows in one
 * call. Each button is looked up by the DialogInterface constant it answers to. A click calls that
 * button's listener with the constant and then dismisses, so every click closes the dialog whether
 * or not a listener was given.
 */
package com.qq.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;

/**
 * 应用样式的提示框：标题、图标、消息或自定义内容，最多三个按钮。由 {@link AlertDialogBuilder} 构建。
 * 点击按钮先回调监听，再关闭对话框。
 */
public class AlertDialog extends Dialog {

    private TextView titleView;
    private ImageView iconView;
    private TextView messageView;
    private FrameLayout contentView;

    public AlertDialog(Context context) {
        super(context, R.style.ReaderDialog);
        setContentView(R.layout.reader_alert_dialog);
        // Widens the window to MATCH_PARENT after setContentView. The height stays as the theme
        // gives it until setDialogHeight changes it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        titleView = (TextView) findViewById(R.id.alert_title);
        iconView = (ImageView) findViewById(R.id.alert_icon);
        messageView = (TextView) findViewById(R.id.alert_message);
        contentView = (FrameLayout) findViewById(R.id.alert_content);
        // Hidden from the start, so a dialog given no title shows no title bar at all.
        findViewById(R.id.alert_title_bar).setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Shows the bar again, because the constructor hid it.
        findViewById(R.id.alert_title_bar).setVisibility(View.VISIBLE);
    }

    public void setIcon(int resId) {
        // The icon view is made visible only here, and create skips this call for icon id 0, so a
        // dialog with no icon keeps the layout's state for it.
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * 用 view 取代消息区
     */
    public void setView(View view) {
        // Any earlier view is removed first, so calling this twice leaves only the latest one. The
        // new view fills the width and wraps its height.
        contentView.removeAllViews();
        contentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCustomView(View view) {
        setView(view);
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setPositiveButton(int textId, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getString(textId), listener);
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setNegativeButton(int textId, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }

    /**
     * which must be BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, the only values getButton
     * maps to a view. Setting the text here also makes the button visible.
     */
    public void setButton(final int which, CharSequence text, final OnClickListener listener) {
        Button button = getButton(which);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Replaces any earlier click listener on this button, so setting the same button twice
        // keeps only the last listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
                // Runs after the listener and also when the listener is null, which is why no
                // click can leave the dialog open.
                dismiss();
            }
        });
    }

    /**
     * Each lookup finds the button view again. Any value other than the three constants gives
     * null.
     */
    public Button getButton(int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                return (Button) findViewById(R.id.alert_positive);
            case BUTTON_NEGATIVE:
                return (Button) findViewById(R.id.alert_negative);
            case BUTTON_NEUTRAL:
                return (Button) findViewById(R.id.alert_neutral);
            default:
                return null;
        }
    }

    public Button findButton(int which) {
        return getButton(which);
    }

    public void setButtonBackground(int which, int resId) {
        // An unknown which gives null here, and nothing is changed.
        Button button = getButton(which);
        if (button != null) {
            button.setBackgroundResource(resId);
        }
    }

    /**
     * height is in pixels or is a LayoutParams constant such as MATCH_PARENT. The width set in the
     * constructor is kept.
     */
    public void setDialogHeight(int height) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = height;
        getWindow().setAttributes(lp);
    }

    public void setHeight(int height) {
        setDialogHeight(height);
    }

    public void dismissDialog() {
        dismiss();
    }

    public void closeDialog() {
        dismiss();
    }

    public static class AlertDialogBuilder {

        private final Context context;
        private CharSequence title;
        /**
         * 0 means no icon, and create then skips setIcon.
         */
        private int iconId;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;
        /**
         * Both flags default to true and are applied in every create, unlike the other settings,
         * which are applied only when they were given.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The string is resolved at once with the builder's context, and then stored like any
         * other title.
         */
        public AlertDialogBuilder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public AlertDialogBuilder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public AlertDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * 按应用默认样式显示（标题栏、消息区、按钮栏）
         */
        public AlertDialogBuilder applyDefaults() {
            return this;
        }

        public AlertDialogBuilder useDefaultStyle() {
            return applyDefaults();
        }

        /**
         * Applies settings in a fixed order: title, icon, message, view, buttons, then the cancel
         * flags. A button whose text is null is left as the layout has it, even if a listener was
         * given for it.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setNegativeButton(negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /**
         * Returns the dialog already showing, so the caller can reach its buttons or dismiss it
         * later.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}

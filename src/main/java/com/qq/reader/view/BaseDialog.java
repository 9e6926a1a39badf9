/*
 * Wraps a ReaderDialog that initDialog creates. initDialog inflates layoutId when no view is
 * passed, and sets the window's width, height, gravity, animation and dim flag. It also installs
 * its own dismiss hook. initDialog must run before findViewById, getWindow or the cancel and
 * listener setters, since those use dialog without a null check. show does nothing while the
 * activity is missing or finishing. Otherwise it lays the night mask over the shown dialog when
 * that is enabled. On dismiss, onDismiss removes the mask before the caller's dismiss listener
 * runs.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qq.reader.R;
import com.qq.reader.common.utils.NightModeUtil;

/**
 * 应用内对话框的基类：子类在构造时调用 initDialog 给出布局，再通过 dialog 找到其中的控件。
 * 夜间模式下显示时给对话框盖上遮罩，关闭时去掉。
 */
public class BaseDialog {

    /** 居中显示 */
    public static final int TYPE_CENTER = 0;
    /** 贴底显示 */
    public static final int TYPE_BOTTOM = 1;

    /**
     * Null until initDialog sets it, and initDialog sets mDialog to the same object.
     */
    protected ReaderDialog dialog;

    /** 同一个对话框，部分子类用这个名字 */
    protected ReaderDialog mDialog;

    /** the dialog's content view */
    protected View dialogView;

    private Activity activity;

    private NightModeUtil nightModeUtil;

    /**
     * When false, show skips the mask. setEnableNightMask also passes the flag on to nightModeUtil
     * if that already exists.
     */
    private boolean enableNightMask = true;

    /**
     * Kept here and not set on dialog, because initDialog's own dismiss listener must run first
     * and then forwards to this one.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /** the theme the next initDialog makes the dialog with */
    private int mStyleId = R.style.ReaderDialog;

    public BaseDialog() {
    }

    /**
     * Takes effect only for a dialog created by a later initDialog.
     */
    public void setmStyleId(int styleId) {
        mStyleId = styleId;
    }

    /**
     * Shorthand for a window that is not full height and dims what lies behind it.
     */
    public void initDialog(Activity activity, View view, int layoutId, int type, boolean fullWidth) {
        initDialog(activity, view, layoutId, type, fullWidth, false, true);
    }

    public void initDialog(Activity activity, View view, int layoutId, boolean atBottom, boolean fullHeight,
                           boolean dimBehind) {
        // Always full width. atBottom picks TYPE_BOTTOM, otherwise TYPE_CENTER.
        initDialog(activity, view, layoutId, atBottom ? TYPE_BOTTOM : TYPE_CENTER, true, fullHeight, dimBehind);
    }

    /**
     * @param type       TYPE_CENTER, TYPE_BOTTOM, or a window animation style to show centred with
     * @param fullWidth  the window takes the screen's width
     * @param fullHeight the window takes the screen's height
     * @param dimBehind  dim what lies behind the window
     */
    public void initDialog(Activity activity, View view, int layoutId, int type, boolean fullWidth,
                           boolean fullHeight, boolean dimBehind) {
        this.activity = activity;
        // Each call makes a new dialog, so a second initDialog replaces the earlier dialog,
        // together with its window settings and listeners.
        dialog = new ReaderDialog(activity, mStyleId);
        mDialog = dialog;
        // A passed view wins over layoutId. With a null view and layoutId 0, the dialog gets no
        // content view and dialogView stays null.
        if (view == null && layoutId != 0) {
            view = LayoutInflater.from(activity).inflate(layoutId, null);
        }
        dialogView = view;
        if (view != null) {
            dialog.setContentView(view);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = fullWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = fullHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
            // For example, TYPE_BOTTOM places the window at the bottom with the bottom animation
            // style. An animation style id is centred with that animation. TYPE_CENTER is centred
            // and its windowAnimations is left untouched.
            if (type == TYPE_BOTTOM) {
                lp.gravity = Gravity.BOTTOM;
                lp.windowAnimations = R.style.ReaderDialogBottomAnim;
            } else {
                lp.gravity = Gravity.CENTER;
                if (type != TYPE_CENTER) {
                    lp.windowAnimations = type;
                }
            }
            window.setAttributes(lp);
            // The flag is both set and cleared explicitly, so the result follows dimBehind
            // whatever the theme had.
            if (dimBehind) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // Touching outside cancels by default, and setCanceledOnTouchOutside can change that
        // afterwards.
        dialog.setCanceledOnTouchOutside(true);
        nightModeUtil = new NightModeUtil(activity, dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                BaseDialog.this.onDismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Before initDialog this falls back to activity, which is also still null at that point.
     */
    public Context getContext() {
        return dialog != null ? dialog.getContext() : activity;
    }

    public NightModeUtil getNightModeUtil() {
        return nightModeUtil;
    }

    public void setEnableNightMask(boolean enable) {
        enableNightMask = enable;
        if (nightModeUtil != null) {
            nightModeUtil.setEnable(enable);
        }
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public void show() {
        // Covers a call made before initDialog and an activity that is finishing.
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
        if (enableNightMask) {
            // The mask is applied after dialog.show, once the dialog is showing.
            nightModeUtil.apply(true);
        }
    }

    public void dismiss() {
        // Only a showing dialog is dismissed, so repeated calls after the first do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 对话框关闭后调用，子类覆盖时先调用 super
     */
    public void onDismiss() {
        if (nightModeUtil != null) {
            nightModeUtil.dismissNightMask();
        }
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Stored so that initDialog's listener can call it after onDismiss. Calling
        // setOnDismissListener on dialog directly would replace that listener, and the mask would
        // no longer be removed.
        dismissListener = listener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    /**
     * 去掉标题、背景透明的对话框窗口
     */
    public static class ReaderDialog extends Dialog {

        public ReaderDialog(Context context) {
            super(context, R.style.ReaderDialog);
        }

        public ReaderDialog(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}

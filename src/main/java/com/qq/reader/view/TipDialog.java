/*
 * Shows a small tip window built from a layout, with a title in text1 and an action in text2,
 * placed by gravity and x/y offsets. Callers set the gravity, offsets, shadow flag and highlight
 * area first. show then opens the window, optionally lays a GuideShadowView over the activity's
 * decor view, and calls the shown callback if one is set. Dismissal goes through one internal
 * listener that forwards to the caller's listener and removes the overlay.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

/**
 * 通用提示条Dialog
 * 
 * 在指定位置弹出提示条，并显示文字
 *
 */
public class TipDialog extends BaseDialog implements HighLightHost {

    private Activity activity;

    private int layoutRes;

    private int gravity;

    private int offsetY;

    private int offsetX;

    private TextView titleText;

    private TextView actionText;

    private boolean cancelOnTouchOutside;

    public interface ShownCallback {
        public void onShown();
    }

    private ShownCallback shownCallback;

    private boolean shadowEnabled;

    public TipDialog(Activity activity, int layoutId, boolean cancelable) {
        super();
        this.activity = activity;
        this.layoutRes = layoutId;
        this.cancelOnTouchOutside = cancelable;
        initView();
        initListeners();
    }

    public TipDialog(Activity activity) {
        this(activity, R.layout.new_common_tip, false);
    }

    /**
     * findViewById gives null when a custom layout lacks text1 or text2, which is why the setters
     * that touch them check for null.
     */
    private void initView() {
        initDialog(activity, null, layoutRes, 0, false);
        titleText = (TextView) dialog.findViewById(android.R.id.text1);
        actionText = (TextView) dialog.findViewById(android.R.id.text2);
    }

    private void initListeners() {
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setCancelable(false);
        dialog.getWindow().setWindowAnimations(R.style.Animation_alphaAnim);
        // A dialog holds a single dismiss listener, so this one stays installed and callers
        // register theirs through setDismissListener.
        dialog.setOnDismissListener(new DismissHandler());
        // By default the action closes the tip. setActionClickListener replaces this, since a view
        // keeps only one click listener.
        setActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TipDialog.this.dismiss();
                StatProxy.onClick(v);
            }
        });
    }

    /**
     * Uses the stored placement. Fields that were never set are 0, so the window gets gravity 0
     * and no offset.
     */
    @Override
    public void show() {
        showAt(gravity, offsetX, offsetY, shadowEnabled);
    }

    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setBackgroundRes(int resId) {
        dialog.findViewById(R.id.root).setBackgroundResource(resId);
    }

    private GuideShadowView shadowView;

    /**
     * x and y are offsets measured against the gravity; e.g. gravity TOP with y=120 places the tip
     * 120 px below the top edge. A dimAmount of 0 leaves the activity undimmed, and the overlay
     * and callback come only after the dialog is shown.
     */
    public void showAt(int gravity, int x, int y, boolean shadow) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = gravity;
        lp.x = x;
        lp.y = y;
        lp.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        showGuideShadow(shadow);
        if (shownCallback != null) {
            shownCallback.onShown();
        }

    }

    private HighLightArea highLightArea;

    public void setHighLightArea(HighLightArea area) {
        this.highLightArea = area;
    }

    /**
     * Adds the overlay at most once. The highlight area must be set beforehand, because it is read
     * only here. Passing false adds nothing and does not remove an existing overlay.
     */
    public void showGuideShadow(boolean show) {
        if (show && shadowView == null) {
            shadowView = new GuideShadowView(activity);
            shadowView.setHighLightRect(highLightArea);
            ViewGroup layout = (ViewGroup) activity.getWindow()
                    .getDecorView();
            layout.addView(shadowView);
            shadowView.requestLayout();
        }
    }

    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void dismiss(int reason) {
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setTitleClickListener(View.OnClickListener l) {
        if (titleText != null) {
            titleText.setOnClickListener(l);
        }
    }

    public void setActionClickListener(View.OnClickListener l) {
        if (actionText != null) {
            actionText.setOnClickListener(l);
        }
    }

    public void setDismissListener(
            android.content.DialogInterface.OnDismissListener l) {
        dismissListener = l;
    }

    /**
     * Runs the caller's listener first. It then detaches the overlay from the decor view and
     * clears the field, so the next show can add a new overlay.
     */
    private class DismissHandler implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }

            if (shadowView != null) {
                ((ViewGroup) activity.getWindow().getDecorView())
                        .removeView(shadowView);
                shadowView = null;
            }
        }
    }

    @Override
    public HighLightArea getHighLightArea(int cornerType) {
        return null;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}

/*
 * Wraps an Android PopupWindow that is created once in build() and then receives show and dismiss
 * calls. Fields hold the settings; a value of -1, false or null leaves the matching PopupWindow
 * setter uncalled. Builder sets only the size and the content view, so every other field keeps its
 * initial value.
 */
package com.qq.reader.widget.kol;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class KolPopupWindow {

    private boolean focusable = true;
    private boolean outsideTouchable = true;
    /**
     * -1 means no layout resource; a layout is inflated only when no content view was supplied.
     */
    private int layoutResId = -1;
    private View contentView;
    private PopupWindow popupWindow;
    private int width;
    private int height;
    private int animationStyle = -1;
    private boolean clippingEnabled = true;
    private boolean ignoreCheekPress = false;
    private int inputMethodMode = -1;
    private int softInputMode = -1;
    private boolean touchable = true;
    private PopupWindow.OnDismissListener dismissListener;
    private View.OnTouchListener touchListener;
    private Context context;

    private KolPopupWindow(Context context) {
        this.context = context;
    }

    private PopupWindow buildPopupWindow() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        }
        // Both dimensions must be nonzero to use them directly; WRAP_CONTENT counts as nonzero, so
        // a size like (1020, WRAP_CONTENT) passes straight through.
        if (width != 0 && height != 0) {
            popupWindow = new PopupWindow(contentView, width, height);
        } else {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        popupWindow.setClippingEnabled(clippingEnabled);

        if (ignoreCheekPress) {
            popupWindow.setIgnoreCheekPress();
        }
        if (inputMethodMode != -1) {
            popupWindow.setInputMethodMode(inputMethodMode);
        }
        if (softInputMode != -1) {
            popupWindow.setSoftInputMode(softInputMode);
        }
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
        if (touchListener != null) {
            popupWindow.setTouchInterceptor(touchListener);
        }
        popupWindow.setTouchable(touchable);
        popupWindow.setFocusable(focusable);
        // A fully transparent color, so only the content view's own drawing is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000));
        popupWindow.setOutsideTouchable(outsideTouchable);

        // if width and height is not set, by default we use the width and
        // measured height.
        if (0 == width || 0 == height) {
            // The measured size is written only to this object's fields; the window keeps the size
            // given to its constructor.
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //if width or height is 0 ,then we set it to measurement
            width = popupWindow.getContentView().getMeasuredWidth();
            height = popupWindow.getContentView().getMeasuredHeight();
        }

        popupWindow.update();
        return popupWindow;
    }

    /**
     * Does nothing until build() has created the window, and returns this so calls can be chained.
     */
    public KolPopupWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (null != popupWindow) {
            popupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    public void dismiss() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    public static class Builder {
        /**
         * Writes straight into the private fields of the instance it wraps, which build() then
         * returns.
         */
        private KolPopupWindow popup;

        public Builder(Context context) {
            popup = new KolPopupWindow(context);
        }

        public Builder setSize(int width, int height) {
            popup.width = width;
            popup.height = height;
            return this;
        }

        public Builder setContentView(View view) {
            popup.contentView = view;
            // Clearing layoutResId ensures the supplied view is used rather than an inflated
            // layout.
            popup.layoutResId = -1;
            return this;
        }

        /**
         * Must run before showAtLocation or dismiss have any effect; each call creates a new
         * PopupWindow.
         */
        public KolPopupWindow build() {
            popup.buildPopupWindow();
            return popup;
        }
    }

}

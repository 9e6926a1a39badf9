/*
 * Night-mode darkening helpers. A tinted mask drawable is built from a resource and laid as a
 * tagged overlay view, either over a dialog's window or over one sibling inside a view's parent;
 * an ImageView can instead get a color filter directly. Each overlay is tagged "mask*" plus an int
 * so the matching remove method can find it later. Overlays are added only in night mode, while
 * the remove methods search whatever the mode.
 */
package com.qq.reader.view.mask;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.report.ChildCountReporter;

import android.graphics.Color;

/**
 * 按照需求设置遮罩
 */
public class MaskUtils {

    /**
     * 创建遮罩drawable
     */
    public static Drawable createMaskDrawable(int resId) {
        // In day mode no drawable is returned, and callers then add nothing.
        if (AppConfig.ThemeConfig.nightMode) {
            Context context = ReaderApplication.getApplicationImp();
            Drawable mask = context.getResources().getDrawable(resId);
            if (mask != null) {
                // wrap and mutate give the tint its own drawable state, so other users of the same
                // resource are not darkened.
                mask = DrawableCompat.wrap(mask).mutate();
                // Uses the same semi-transparent black as applyNightFilter.
                DrawableCompat.setTintList(mask, ColorStateList.valueOf(Color.parseColor("#77000000")));
            }
            return mask;
        } else {
            return null;
        }
    }

    /**
     * 为对话框加遮罩
     */
    public static void addMaskOverlay(Context context, Dialog dialog, int resId) {
        if(context == null || dialog ==null){
            return;
        }
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (decorView == null || !AppConfig.ThemeConfig.nightMode) {
            return;
        }
        Drawable mask = createMaskDrawable(resId);
        if (null != mask) {
            ImageView overlayView = new ImageView(context);
            overlayView.setBackgroundDrawable(mask);
            // The tag uses the resource id, so removeMaskOverlay must be given the same resId to
            // find this overlay.
            overlayView.setTag("mask*" + resId);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added as the last child at full size, so it draws on top of the whole dialog
            // content.
            decorView.addView(overlayView, params);
        }
    }

    public static void removeMaskOverlay(Context context, Dialog dialog, int resId) {
        if(context == null || dialog ==null){
            return;
        }
        Window window = dialog.getWindow();
        if(window == null){
            return;
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (decorView == null) {
            return;
        }
        // Walks from the top child down and removes only the first match, so a mask added twice
        // needs two calls. There is no night-mode check here, so masks still come off after a
        // switch to day mode.
        for(int index = decorView.getChildCount()-1; index >=0; index --){
            View overlay = decorView.getChildAt(index);
            if (null != overlay.getTag() && overlay.getTag().equals("mask*" + resId)) {
                decorView.removeView(overlay);
                break;
            }
        }
        
    }

    public static void applyNightFilter(ImageView iv) {
        try {
            if (iv == null)
                return;
            if (AppConfig.ThemeConfig.nightMode) {
                // 半透明黑色
                PorterDuffColorFilter cf = new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                iv.setColorFilter(cf);
            } else {
                // Day mode removes any filter, so calling this after a theme switch restores the
                // image.
                iv.clearColorFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addMaskToView(Context context, View viewToHost, int id, int resId) {
        if (!AppConfig.ThemeConfig.nightMode) {
            return;
        }
        if(context == null || viewToHost ==null){
            return;
        }
        ViewGroup parent = (ViewGroup) viewToHost.getParent();
        if (parent == null)
            return;
        Drawable mask = createMaskDrawable(resId);
        if (null != mask) {
            ImageView overlayView = new ImageView(context);
            overlayView.setBackgroundDrawable(mask);
            // The alignment rules take effect only when the parent is a RelativeLayout; aligning
            // all four edges to the view with that id makes the overlay cover it exactly.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_LEFT, id);
            params.addRule(RelativeLayout.ALIGN_RIGHT, id);
            params.addRule(RelativeLayout.ALIGN_TOP, id);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, id);
            // Unlike the dialog overlay, this tag uses the view id rather than resId, and
            // removeMaskFromView matches on that id.
            overlayView.setTag("mask*" + id);
            parent.addView(overlayView, params);
            // Reports the parent's child count after the overlay is added.
            ChildCountReporter.report(parent.getChildCount());
        }
    }

    public static void removeMaskFromView(Context context, View viewToHost, int id) {
        if(context == null || viewToHost ==null){
            return;
        }
        ViewGroup parent = (ViewGroup) viewToHost.getParent();
        if (parent == null)
            return;
        
        // Removes only the topmost overlay tagged for this id, then stops.
        for(int index = parent.getChildCount()-1; index >=0; index --){
            View overlay = parent.getChildAt(index);
            if (null != overlay.getTag() && overlay.getTag().equals("mask*" + id)) {
                parent.removeView(overlay);
                return;
            }
        }
    }

}

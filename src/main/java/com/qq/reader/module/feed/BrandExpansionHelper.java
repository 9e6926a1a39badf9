package com.qq.reader.module.feed;

import android.os.Handler;
import android.view.ViewGroup;

/**
 * Plain stand-in for the brand expansion ad over the home screen (a brand's full-screen ad that
 * shrinks into a floating entrance, fed by the ad SDK): no brand ad is served, so isEnabled() is
 * false and the feed tab never makes one; an instance shows nothing.
 */
public class BrandExpansionHelper {

    public interface OnHideListener {
        void onHide();
    }

    private OnHideListener onHideListener;

    public BrandExpansionHelper(ViewGroup content, Handler handler, String tag) {
    }

    public static boolean isEnabled() {
        return false;
    }

    public void setOnHideListener(OnHideListener listener) {
        onHideListener = listener;
    }

    public void setEntranceHidden(boolean hidden) {
    }

    public boolean isShowing() {
        return false;
    }

    public void dismiss() {
        if (onHideListener != null) {
            onHideListener.onHide();
        }
    }

    public void resume() {
    }

    public void pause() {
    }
}

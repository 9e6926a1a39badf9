/*
 * Services the host app implements and registers through AppAdCoreConfig.setAdServiceHandler: a
 * dialog in the host's own style and three ways of sharing a page.
 */
package com.tencent.adcore.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * The services the host app lends the ad modules: its own dialogs and its share panel.
 */
public abstract class AdCoreServiceHandler {
    /**
     * The host shows the message with a positive and a negative button, each with its own click
     * listener, plus a cancel listener, and returns the Dialog.
     */
    public abstract Dialog showCustomDialog(Activity activity, String msg, String positiveString,
                                            DialogInterface.OnClickListener positiveClickListener,
                                            String negativeString,
                                            DialogInterface.OnClickListener negativeClickListener,
                                            DialogInterface.OnCancelListener onCancelListener);

    /**
     * Shares a page by its title, summary, link and thumbnail URL; AdServiceListener has no
     * methods to call back.
     */
    public abstract void shareToWXFriend(Activity activity, String title, String summary, String webUrl,
                                         String thumbUrl, AdServiceListener listener);

    public abstract void shareToWXTimeLine(Activity activity, String title, String summary, String webUrl,
                                           String thumbUrl, AdServiceListener listener);

    /**
     * Opens the host's share panel for the same page fields.
     */
    public abstract void showSharePanel(Activity activity, String title, String summary, String webUrl,
                                        String thumbUrl, boolean b, AdServiceListener listener);
}

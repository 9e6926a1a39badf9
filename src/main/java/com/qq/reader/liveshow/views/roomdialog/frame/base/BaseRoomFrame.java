package com.qq.reader.liveshow.views.roomdialog.frame.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.reader.liveshow.views.roomdialog.LiveEnterRoomDialog;

/**
 * A page of the live room dialog: shown in the dialog's container, told when it shows, when it goes
 * and when it is closed.
 */
public abstract class BaseRoomFrame {
    protected final Activity activity;
    protected final ViewGroup container;
    protected final LiveEnterRoomDialog.FrameListener listener;

    public BaseRoomFrame(LiveEnterRoomDialog.FrameListener listener, Activity activity, ViewGroup container) {
        this.listener = listener;
        this.activity = activity;
        this.container = container;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The frame shows: it clears what the container held. */
    public void onShow() {
        container.removeAllViews();
    }

    public void onDismiss() {
    }

    public void onClose() {
        onDismiss();
        container.removeAllViews();
    }
}

/*
 * Abstract room frame for the live-ended state. It holds the host's avatar URL, name and room id,
 * set through plain setters, for subclasses to display. Closing it runs the base close and then
 * reports action code 7 to the listener given at construction.
 */
package com.qq.reader.liveshow.views.customviews;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.reader.liveshow.views.roomdialog.LiveEnterRoomDialog;
import com.qq.reader.liveshow.views.roomdialog.frame.base.BaseRoomFrame;

/**
 * 直播结束
 */

public abstract class BaseLiveEndFrame extends BaseRoomFrame {
    private String avatarUrl;
    private String name;
    private LiveEnterRoomDialog.FrameListener onEndCallback;
    private int roomId;

    public BaseLiveEndFrame(LiveEnterRoomDialog.FrameListener listener, Activity activity, ViewGroup
            viewGroup) {
        super(listener, activity, viewGroup);
        // Kept in this class as well so that onClose can report to the same listener the base
        // class received.
        this.onEndCallback = listener;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String str) {
        this.name = str;
    }

    public int getRoomId() {
        return this.roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    @Override
    public void onClose() {
        super.onClose();
        // Guards against a null listener passed to the constructor; in that case onClose only
        // performs the base close.
        if (this.onEndCallback != null) {
            this.onEndCallback.onAction(7, null);
        }
    }
}

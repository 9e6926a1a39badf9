package com.qq.reader.liveshow.views.customviews;

import android.content.Context;

/**
 * A card of a live room member: who the member is (id, name, avatar), the room it is shown in and
 * the id of the user looking at it.
 */
public class BaseMemberInfoDialog extends BaseDialog {
    private String userId;
    private String name;
    private String avatarUrl;
    private int roomId;
    private String myId;

    public BaseMemberInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Sets the member the card shows; call it before show(). */
    public void setMember(String userId, String name, String avatarUrl, int roomId, String myId) {
        this.userId = userId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.roomId = roomId;
        this.myId = myId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getMyId() {
        return myId;
    }
}

package com.qq.reader.liveshow.views.customviews;

import android.content.Context;

/** A card of the live show's host: the host's name and avatar. */
public class BaseAuthorDetailDialog extends BaseDialog {
    private String name;
    private String avatarUrl;

    public BaseAuthorDetailDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Sets the host the card shows; call it before show(). */
    public void setAuthor(String name, String avatarUrl) {
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}

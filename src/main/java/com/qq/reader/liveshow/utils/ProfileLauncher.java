package com.qq.reader.liveshow.utils;

import android.app.Activity;

import com.qq.reader.common.utils.JumpUtil;

/**
 * Opens the home page of someone in a live room: an author's (authorId above 0) or a reader's.
 */
public class ProfileLauncher {
    public static void launch(Activity activity, long authorId, String uid, String nickName, String avatar,
                              String from, boolean fromRoom) {
        if (activity == null) {
            return;
        }
        JumpUtil.goUserOrAuthorHomePage(activity, authorId > 0, uid, String.valueOf(authorId), avatar, nickName);
    }
}

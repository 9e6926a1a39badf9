/*
 * Native feed tab that, after each account or profile event (login, logout, gene change, profile
 * return), first runs the inherited handler, then calls refreshWithoutPulldown(false, true,
 * false), and requests immersive display.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import com.qq.reader.module.feed.subtab.NativeFragmentOfFeedCommon;

/**
 *  主题动态主界面
 */
public class NativeFragmentOfFeedDynamic extends NativeFragmentOfFeedCommon {
    @Override
    public void onLogin() {
        super.onLogin();
        refreshWithoutPulldown(false, true, false);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        refreshWithoutPulldown(false, true, false);
    }

    @Override
    public void onGeneChanged() {
        super.onGeneChanged();
        refreshWithoutPulldown(false, true, false);
    }

    @Override
    public void onUserProfileBack(String userId) {
        super.onUserProfileBack(userId);
        refreshWithoutPulldown(false, true, false);
    }

    @Override
    public boolean needImmersive() {
        return true;
    }
}

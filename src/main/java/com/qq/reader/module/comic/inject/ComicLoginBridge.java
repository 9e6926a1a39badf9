/*
 * Connects the comic SDK's UserSession contract to the app's own login system. Login state, user
 * id and account type are read from LoginManager, and gender is read from the theme config.
 * Starting a login jumps to the app's login screen. The "login in progress" flag lives in a static
 * field in AppConfigPrefs and is also saved to preferences, so several callers share it.
 */
package com.qq.reader.module.comic.inject;

import android.app.Activity;
import android.content.Context;

import com.qq.ac.sdk.api.AcType;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.AppConfigPrefs;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.ChannelLoginInfo;
import com.qq.reader.common.login.account.DualLoginInfo;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.torratro.support.UserSession;

public class ComicLoginBridge implements UserSession {
    @Override
    public void startLogin(Activity activity) {
        JumpUtil.goToLogin(activity, (JumpActivityParameter) null);
    }

    @Override
    public boolean isLoggedIn(Context context) {
        return LoginManager.isLoggedIn();
    }

    @Override
    public String getUserId(Context context) {
        // When no one is logged in, an empty string is returned instead of null.
        return LoginManager.isLoggedIn() ? LoginManager.getLoginState().getUserId() : "";
    }

    @Override
    public boolean isLoginInProgress() {
        return AppConfigPrefs.loginInProgress;
    }

    @Override
    public void setLoginState(Context context, boolean enabled) {
        // The in-memory flag is set first, so isLoginInProgress sees the new value at once, and it
        // is then written to preferences.
        AppConfigPrefs.loginInProgress = enabled;
        AppConfigPrefs.saveLoginInProgress(context, enabled);
    }

    @Override
    public AcType.UidType getUidType(Context context) {
        LoginUser user = LoginManager.getLoginState();
        // Any other account type, and the logged-out case, both stay OTHER.
        AcType.UidType uidType = AcType.UidType.OTHER;
        if (user != null) {
            if (user instanceof ChannelLoginInfo) {
                uidType = AcType.UidType.QQ;
            } else if (user instanceof DualLoginInfo) {
                uidType = AcType.UidType.WEIXIN;
            }
        }
        return uidType;
    }

    @Override
    public AcType.Gender getGender(Context context) {
        AcType.Gender gender;
        if (LoginManager.getLoginState() != null) {
            // The gender setting is read only while a login state exists. A value of 1 maps to
            // MALE, 2 maps to FEMALE, and anything else maps to UNKNOWN.
            int i = ThemeConfig.getUserGender(ReaderApplication.getApplicationImp());
            if (i == 1) {
                gender = AcType.Gender.MALE;
            } else if (i == 2) {
                gender = AcType.Gender.FEMALE;
            } else {
                gender = AcType.Gender.UNKNOWN;
            }
        } else {
            gender = AcType.Gender.UNKNOWN;
        }
        return gender;
    }
}

package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.NewLoginActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;

/**
 * Opens the app's screens. Each method builds the intent of one screen from what its caller knows;
 * the JumpActivityParameter, where given, asks for a result (request code) or hands on the qurl that
 * led here.
 */
public class JumpUtil {

    /** the web page screen and the extra that holds its address */
    private static final String WEB_BROWSER = "com.qq.reader.activity.WebBrowserForContents";
    private static final String WEB_CONTENT = "com.qq.reader.WebContent";

    public static final String KEY_QURL = "key_qurl";

    private static void startActivity(Activity activity, Intent intent, JumpActivityParameter parameter) {
        if (activity == null) {
            return;
        }
        int requestCode = -1;
        if (parameter != null) {
            requestCode = parameter.getRequestCode();
            if (parameter.getQurl() != null) {
                intent.putExtra(KEY_QURL, parameter.getQurl());
            }
        }
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    private static void startActivity(Activity activity, Class<?> screen, Bundle extras, JumpActivityParameter parameter) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(activity, intent, parameter);
    }

    // ------------------------------------------------------------ native pages

    /**
     * Opens the native page that the extras name (KEY_JUMP_PAGENAME).
     */
    public static void goToNativePage(Activity activity, Bundle extras, JumpActivityParameter parameter) {
        startActivity(activity, NativeBookStoreTwoLevelActivity.class, extras, parameter);
    }

    // ------------------------------------------------------------ web pages

    public static void openWebPage(Activity activity, String url, JumpActivityParameter parameter) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, WEB_BROWSER);
        intent.putExtra(WEB_CONTENT, url);
        startActivity(activity, intent, parameter);
    }

    public static void openUserAgreement(Activity activity) {
        openWebPage(activity, AppConfig3.H5_URL + "useragreement.html", null);
    }

    public static void openPrivacyPolicy(Activity activity) {
        openWebPage(activity, AppConfig3.H5_URL + "privacypolicy.html", null);
    }

    /**
     * A help centre answer, qid the question's id.
     */
    public static void goHelpCenterDetail(Activity activity, int qid) {
        openWebPage(activity, "helpDetail.html?id=" + qid, null);
    }

    // ------------------------------------------------------------ login

    /**
     * The login screen; its result comes back under request code 4098 unless the parameter asks
     * for another.
     */
    public static void goToLogin(Activity activity, JumpActivityParameter parameter) {
        if (parameter == null) {
            parameter = new JumpActivityParameter().setRequestCode(4098);
        }
        startActivity(activity, NewLoginActivity.class, null, parameter);
    }

    // ------------------------------------------------------------ home

    public static void goToMainPage(Activity activity, JumpActivityParameter parameter) {
        startActivity(activity, MainActivity.class, null, parameter);
    }

    /**
     * The home screen; with backToMain the screens above it close.
     */
    public static void goMainActivity(Activity activity, JumpActivityParameter parameter, boolean backToMain) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        if (backToMain) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(activity, intent, parameter);
    }
}

package com.torratro.helper;

import android.app.Activity;
import android.view.Window;

import com.qq.reader.appconfig.AppConfig3;

/**
 * Where the comic library's server requests go: each request has a name ("comicDetail", say) under
 * the comic path of the app's one server setting.
 */
public class ActivityHelper {

    /**
     * The address of the named comic request, without a query.
     */
    public static String getBaseUrl(String name) {
        return AppConfig3.SERVER_ROOT + "comic/" + name;
    }

    /**
     * The address of the named comic request, ready for its query ("...?").
     */
    public static String getUrl(String name) {
        return getBaseUrl(name) + "?";
    }

    /**
     * Before a comic screen's onCreate: its title bar is the module's own (custom title).
     */
    public static void prepare(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }
}

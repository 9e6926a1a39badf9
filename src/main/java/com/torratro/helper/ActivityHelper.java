package com.torratro.helper;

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
}

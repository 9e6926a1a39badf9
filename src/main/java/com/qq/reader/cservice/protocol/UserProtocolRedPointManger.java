package com.qq.reader.cservice.protocol;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The red point that tells of a changed user agreement, kept until the user has seen it.
 */
public class UserProtocolRedPointManger {
    private static UserProtocolRedPointManger instance;
    private final SharedPreferences prefs;

    private UserProtocolRedPointManger(Context context) {
        prefs = context.getSharedPreferences("user_protocol", Context.MODE_PRIVATE);
    }

    public static synchronized UserProtocolRedPointManger getInstance(Context context) {
        if (instance == null) {
            instance = new UserProtocolRedPointManger(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isRedPointShown() {
        return prefs.getBoolean("red_point", false);
    }
}

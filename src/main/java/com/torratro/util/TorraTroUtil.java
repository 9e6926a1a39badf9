package com.torratro.util;

import android.content.Context;

import com.torratro.core.BarrageDataService;
import com.torratro.manager.AppManager;
import com.torratro.support.UserSession;

/**
 * Helpers of the comic module.
 */
public class TorraTroUtil {

    /**
     * The user the comic module reads as.
     */
    public static class UserInfo {

        /**
         * The loaded module reads its user from the given session from now on (after the user's
         * rights changed, a coupon task say).
         */
        public static void update(Context context, boolean force, UserSession session) {
            BarrageDataService service = AppManager.getInstance().getService();
            if (service == null || session == null) {
                return;
            }
            service.setUserSession(session);
        }
    }
}

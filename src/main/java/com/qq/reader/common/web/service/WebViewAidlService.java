/*
 * Exposes a WebViewAidlInterface binder whose methods each forward to one app-wide value or call:
 * config flags and counters, login state and logout, audio-book statistics and lookup, database
 * saves, monitoring events, and a cookie rewrite for a URL. The service keeps no state of its own,
 * so every call reads or writes the shared singletons at that moment. It stops itself when its
 * client unbinds.
 */
package com.qq.reader.common.web.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.db.handle.DbHandler;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.monitor.MonitorManager;
import com.qq.reader.common.web.aidl.WebViewAidlInterface;
import com.qq.reader.plugin.audiobook.AudioBookManager;

public class WebViewAidlService extends Service {

    private final WebViewAidlInterface.Stub binder = new WebViewAidlInterface.Stub() {

        @Override
        public String getTitle() throws RemoteException {
            // Returns the device signature held in AppConfig, not any page title.
            return AppConfig.deviceSignature;
        }

        @Override
        public String getCurrentUrl() throws RemoteException {
            // Returns the current user's session key, resolved with the application context.
            return LoginManager.getLoginState().getSessionKey(ReaderApplication.getApplicationImp());
        }

        @Override
        public String getUserAgent() throws RemoteException {
            return AppConfig3.getUserAgent(ReaderApplication.getApplicationImp());
        }

        @Override
        public int getCount() throws RemoteException {
            // Returns the pending task count; getProgress below returns the failure count, the
            // same counters GameAidlService puts in its device record.
            return AppConfig.pendingTaskCount;
        }

        @Override
        public int getProgress() throws RemoteException {
            return AppConfig.failCount;
        }

        @Override
        public boolean isLoading() throws RemoteException {
            return CommonConfig.UserConfig.isLoadingEnabled(ReaderApplication.getApplicationImp());
        }

        @Override
        public void setFullscreen(boolean fullscreen) throws RemoteException {
            CommonConfig.UserConfig.setFullscreen(ReaderApplication.getApplicationImp(), fullscreen);
        }

        @Override
        public boolean isLoggedIn() throws RemoteException {
            // Returns the fullscreen setting, not the login state; canGoForward below is the
            // method that reports LoginManager.isLoggedIn.
            return CommonConfig.UserConfig.isFullscreen(ReaderApplication.getApplicationImp());
        }

        @Override
        public void setCacheEnabled(boolean cacheEnabled) throws RemoteException {
            CommonConfig.UserConfig.setCacheEnabled(ReaderApplication.getApplicationImp(), cacheEnabled);
        }

        @Override
        public boolean canGoBack() throws RemoteException {
            return AppConfig2.enabled;
        }

        @Override
        public boolean canGoForward() throws RemoteException {
            return LoginManager.isLoggedIn();
        }

        @Override
        public void reportStatistics(String type, long duration1, long duration2, String url1, String url2, String params, long time, String result, String s1, String originUrl, long networkTime, String errorCode, int retryCount, int bytes) throws RemoteException {
            // Passes all fourteen arguments unchanged, in the same order, to AudioBookManager.
            AudioBookManager.getInstance().reportStatistics(type, duration1, duration2, url1, url2, params, time, result, s1, originUrl, networkTime, errorCode, retryCount, bytes);
        }

        @Override
        public void setScrollEnabled(boolean scrollEnabled) throws RemoteException {
            // Ignores scrollEnabled and logs the user out with the logout_of_data message
            // resource.
            LoginManager.logout(true, R.string.logout_of_data);
        }

        @Override
        public void setExtra(int extraType, String key, String value) throws RemoteException {
            // Saves the key and value under extraType through DbHandler.
            DbHandler.getInstance().save(extraType, key, value);
        }

        @Override
        public boolean checkPermission(String permission) throws RemoteException {
            // True when AudioBookManager.findBook returns a book for the given string.
            return AudioBookManager.getInstance().findBook(permission) != null;
        }

        @Override
        public String getCookie() throws RemoteException {
            return AppConfig3.cookieValue;
        }

        @Override
        public String getItem(int configKey) throws RemoteException {
            return AppConfig3.getConfigValue(configKey);
        }

        @Override
        public void reportEvent(String eventKey, int eventCode, String eventValue) throws RemoteException {
            MonitorManager.getInstance().logEvent(eventKey, eventCode, eventValue);
        }

        @Override
        public void setItem(int configKey, String value) throws RemoteException {
            // setItem, setUrl and setMode only log through MonitorManager; none of them stores the
            // value.
            MonitorManager.getInstance().logEventWithContext(configKey, value, ReaderApplication.getApplicationImp());
        }

        @Override
        public void setUrl(String url) throws RemoteException {
            MonitorManager.getInstance().logSimpleEvent(url);
        }

        @Override
        public void setMode(int mode) throws RemoteException {
            MonitorManager.getInstance().logCode(mode, ReaderApplication.getApplicationImp());
        }

        // Rewrites WebView cookies for url. Everything is cleared first, then login cookies are
        // added for a logged-in user according to the login type, device cookies are always added,
        // and the store is persisted.
        @Override
        public void setPageTitle(String url) throws RemoteException {
            CookieManager cookieManager = null;
            // The sync manager must exist before CookieSyncManager.getInstance() is called in the
            // pre-21 branch at the end.
            CookieSyncManager.createInstance(ReaderApplication.getApplicationImp());

            // 同步cookie
            cookieManager = CookieManager.getInstance();
            // Clears every cookie in the store, not only those for url, so cookies from a previous
            // account or login type cannot survive into the new set.
            cookieManager.removeAllCookie();

            cookieManager.setAcceptCookie(true);

            if (LoginManager.isLoggedIn()) {
                LoginUser lu = LoginManager.getLoginState();
                if (lu != null) {
                    int lt = lu.getLoginType();
                    // Types 1 and 2 get timi, ywkey, ywguid and a numeric loginType. Types 10, 50
                    // and 51 get uid, usid and a loginType holding the type's name; for example,
                    // type 50 writes LoginHelper2.getLoginTypeName(50). Any other type gets no
                    // login cookies.
                    switch (lt) {
                        case 1:
                        case 2:
                            cookieManager.setCookie(url, "timi=" + CommonConfig.DeviceConfig.getTimi(ReaderApplication.getApplicationImp()));
                            cookieManager.setCookie(url, "ywkey=" + lu.getSessionKey(ReaderApplication.getApplicationImp()));
                            cookieManager.setCookie(url, "ywguid=" + lu.getUserId());
                            cookieManager.setCookie(url, "loginType=" + lt);
                            break;

                        case 10:
                        case 50:
                        case 51:
                            cookieManager.setCookie(url, "uid=" + lu.getUserId());
                            cookieManager.setCookie(url, "usid=" + lu.getSessionKey(ReaderApplication.getApplicationImp()));
                            cookieManager.setCookie(url, "loginType=" + LoginHelper2.getLoginTypeName(lt));
                            break;
                    }
                }
            }

            // Written whether or not a user is logged in, so a logged-out page still receives
            // qimei and the client version tag.
            cookieManager.setCookie(url, "qimei=" + CommonConfig.DeviceConfig.getQimei(ReaderApplication.getApplicationImp()));
            cookieManager.setCookie(url, "c_version=qqreadervip_1.0.0.0888_android");

            // On API 21 and later flush() persists the cookies; older releases need
            // CookieSyncManager.sync instead.
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service when clients unbind, the same way GameAidlService does.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}

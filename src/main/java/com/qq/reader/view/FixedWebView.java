/*
 * A platform WebView subclass that guards URL loading, writes login and app cookies for the app's
 * own hosts, and forwards scroll changes to an optional callback. Every loadUrl path ignores a
 * null or empty URL. loadUrlDelayed posts to the view's queue and runs syncCookies before loadUrl,
 * so the cookies are stored before the request. syncCookies clears the store, then setCookies
 * writes strings from buildCookie, with the domain from extractDomain; external hosts are skipped
 * unless containsExcludedHost lists them. setOverScrollMode also applies ScreenAdaptationUtil to
 * the hosting activity.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.login.helper.LoginHelper2;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.screen.ScreenAdaptationUtil;
import com.qq.reader.common.utils.NetUtils;
import com.qq.reader.common.web.js.bridge.JsWebView;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FixedWebView extends WebView implements JsWebView {
    public FixedWebView(Context context) {
        super(context);
        // Drops the objects that older platform WebView builds register under these names, so page
        // scripts cannot call them; each constructor repeats this.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    public Object getAccessibilityNodeProvider_2()
    {
        // A plain pass-through to the superclass provider under a separate name typed as Object.
        return super.getAccessibilityNodeProvider();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
            // On each down event the view scrolls one pixel and straight back before normal
            // handling, leaving the scroll position unchanged.
            int height=getScrollY();
            scrollTo(getScrollX(),getScrollY()+1);
            scrollTo(getScrollX(),height);
        }
        return super.onTouchEvent(event);
    }

    public void loadUrlSafely(String url)
    {
        // Any exception from loading is logged through MonitorLog instead of being thrown.
        if (url==null || url.length()==0)
            return;
        try
        {
            super.loadUrl(url);
        }
        catch (Exception e)
        {
            MonitorLog.error("Javascript","error",e);
        }
    }

    @Override
    @Deprecated
    public void loadUrl(String url,
            Map<String, String> additionalHttpHeaders) {

        // Unlike the one-argument form, there is no try block here, so exceptions from the base
        // call reach the caller.
        if (url == null || url.length() == 0)
            return;
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    @Deprecated
    public void loadUrl(String url) {
        // Exceptions from the base load are caught and dropped without logging; loadUrlSafely is
        // the variant that logs.
        try {
            if (url == null || url.length() == 0)
                return;
            super.loadUrl(url);
        } catch (Exception e) {
        }
    }


    public void loadUrlDelayed(final String url) {
        // Runs later on the view's message queue, so it can be called from any thread. The URL
        // check is repeated inside, and cookies are synced right before loading.
        post(new Runnable() {

            @Override
            public void run() {
                if (url == null || url.length() == 0)
                    return;
                syncCookies(url);
                loadUrl(url);

            }
        });
    }

    @Override
    public void reload() {
        // Goes through loadUrl with the current URL instead of the base reload, so it gets the
        // same guards; it does not re-sync cookies, and with no page loaded it does nothing.
        String url=getUrl();
        if(url==null || url.length()==0)
            return;
        loadUrl(url);
    }

    @Override
    public void setUA(String UA) {
        // Appends to whatever agent string is current, so calling twice with the same suffix adds
        // it twice.
        String UserAgent = getSettings().getUserAgentString();
        getSettings().setUserAgentString(UserAgent + UA);
    }

    /**
     * webkit cookie同步
     */
    public void syncCookies(String url) {

        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, third-party cookies are allowed for this view and flush persists the
        // writes. Earlier releases need CookieSyncManager created here before the sync at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, true);
        } else {
            CookieSyncManager.createInstance(ReaderApplication
                    .getApplicationImp());
        }
        // The whole store is cleared, so cookies of other hosts go too; for an external host not
        // listed in COOKIE_HOSTS, the store is left empty.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        setCookies(url, cookieManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    private void setCookies(String url,CookieManager cookieManager)
    {
        // For m.example.com the domain is example.com, so the cookies' domain attribute also
        // covers the sibling subdomains.
        String domain=extractDomain(url);
        String host = Uri.parse(url).getHost();
        // External URLs get no cookies at all unless their host is listed.
        if (NetUtils.isExternalUrl(url) && !containsExcludedHost(host)) {
            return;
        }
        // Every logged-in user gets a loginType cookie. Each login type then adds its own
        // identifier and key cookies; types 50 and 51 share a branch, and unknown types get
        // nothing more.
        if (LoginManager.isLoggedIn()) {
            LoginUser loginUser = LoginManager.getLoginState();
            if (loginUser != null) {
                int type = loginUser.getLoginType();
                cookieManager.setCookie(url, buildCookie("loginType", LoginHelper2.getLoginTypeName(type), domain));
                switch (type) {
                    case 1:
                        cookieManager.setCookie(url, buildCookie("timi", AppConfig.AppConfigGuidProvider.getTimi(ReaderApplication.getApplicationImp()), domain));
                        cookieManager.setCookie(url, buildCookie("ywguid", loginUser.getUserId(), domain));
                        cookieManager.setCookie(url, buildCookie("ywkey", loginUser.getSessionKey(ReaderApplication.getApplicationImp()), domain));
                        break;
                    case 10:
                        cookieManager.setCookie(url, buildCookie("uid", loginUser.getUserId(), domain));
                        cookieManager.setCookie(url, buildCookie("usid", loginUser.getSessionKey(ReaderApplication.getApplicationImp()), domain));
                        break;
                    case 2:
                        cookieManager.setCookie(url, buildCookie("ywguid", loginUser.getUserId(), domain));
                        cookieManager.setCookie(url, buildCookie("ywkey", loginUser.getSessionKey(ReaderApplication.getApplicationImp()), domain));
                        cookieManager.setCookie(url, buildCookie("usid", LoginDefine.getYwKey(ReaderApplication.getApplicationImp()), domain));
                        break;
                    case 50:
                    case 51:
                        cookieManager.setCookie(url, buildCookie("ywguid", loginUser.getUserId(), domain));
                        cookieManager.setCookie(url, buildCookie("ywkey", loginUser.getSessionKey(ReaderApplication.getApplicationImp()), domain));
                        break;
                    default:
                        break;
                }
            }
        }
        // These four cookies are written for every URL that passed the host check, logged in or
        // not.
        cookieManager.setCookie(url, buildCookie("appid", "59", domain));
        cookieManager.setCookie(url, buildCookie("areaid", "3", domain));
        cookieManager.setCookie(url, buildCookie("qimei", AppConfig.AppConfigGuidProvider.getQimei(ReaderApplication.getApplicationImp()), domain));
        cookieManager.setCookie(url, buildCookie("c_version", "qqreadervip_1.0.0.0888_android", domain));
    }

    private String buildCookie(String name, String value, String domain) {
        // Name appid, value 59 and domain example.com give "appid=59; domain=example.com; path=/".
        // A null value or domain is appended as the text null.
        return new StringBuilder().append(name).append("=").append(value).append("; domain=").append(domain).append("; path=/").toString();
    }

    private boolean containsExcludedHost(String host) {
        // True only when the host equals a COOKIE_HOSTS entry, or ends with a dot plus that entry,
        // case-insensitively, after any leading dot on the entry is dropped. Entry .Example.com
        // becomes example.com, so m.example.com matches but badexample.com does not. An empty host
        // or an empty entry never matches.
        boolean contains = false;
        if (!TextUtils.isEmpty(host)) {
            String lowerHost = host.toLowerCase(Locale.ROOT);
            String[] origins = AppConfig3.COOKIE_HOSTS;
            String[] originArray = origins;
            int j = originArray.length;
            for (int i = 0; i < j; i++) {
                String origin = originArray[i];
                if (TextUtils.isEmpty(origin)) {
                    continue;
                }
                String lowerOrigin = origin.toLowerCase(Locale.ROOT);
                if (lowerOrigin.startsWith(".")) {
                    lowerOrigin = lowerOrigin.substring(1);
                }
                if (lowerOrigin.length() == 0) {
                    continue;
                }
                if (lowerHost.equals(lowerOrigin) || lowerHost.endsWith("." + lowerOrigin)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * 取domain
     *
     * */
    public static String extractDomain(String rawUrl) {
        // Stays null when nothing matches; only a null or empty URL returns the empty string.
        String domain = null;
        if (!TextUtils.isEmpty(rawUrl)) {
            Pattern p = Pattern.compile("(?<=http://|https://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(rawUrl);
            while (matcher.find()) {
                domain = matcher.group();
                if (!TextUtils.isEmpty(domain)) {
                    break;
                }
            }
        }else{
            domain = "";
        }
        return domain;
    }

    /**
     * Receives each scroll change after the base class has handled it, together with this view.
     */
    public interface OnScrollChangedCallback {
        void onScrollChanged3(WebView webView, int l, int t, int oldl, int oldt);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null){
            scrollListener.onScrollChanged3(this,l,t,oldl,oldt);
        }
    }

    private OnScrollChangedCallback scrollListener;

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return scrollListener;
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null stops forwarding.
     */
    public void setOnScrollChangedListener(OnScrollChangedCallback listener) {
        scrollListener = listener;
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Activity is checked before ContextWrapper because an Activity is itself a
        // ContextWrapper. Only one wrapper level is unwrapped. Any Throwable is printed and
        // swallowed, so this setter never throws.
        try {
            super.setOverScrollMode(mode);
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext() ;
                ScreenAdaptationUtil.adapt(getContext(), activity);
            } else if(getContext() instanceof ContextWrapper){
                ContextWrapper contextWrapper = (ContextWrapper)getContext();
                if(contextWrapper.getBaseContext() instanceof Activity){
                    Activity activity = (Activity) contextWrapper.getBaseContext();
                    ScreenAdaptationUtil.adapt(contextWrapper.getBaseContext(), activity);
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }
}

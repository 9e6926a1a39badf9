/*
 * Hosts a monthly-payment web page in a WebView and reports back to the caller through a result
 * code. onCreate inflates the layout, then initViews configures the title bar, WebView settings
 * and clients, and loadUrlFromIntent reads and checks the address before posting the load. The
 * WebViewClient and WebChromeClient share state with the activity: payResultOk is set when a
 * payment alert is hooked or an external app link opens, and finishWithResult reads it. loadFailed
 * and destroyed steer how load errors are retried.
 */
package com.qq.reader.common.charge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.FixedWebView;
import com.qq.reader.view.CustomToast;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.comm.APLog;

import java.lang.reflect.Method;

public class PayMonthH5Activity extends ReaderBaseActivity
{
    /**
     * Log tag used by the warning calls below.
     */
    private static String TAG = "PayMonthH5Activity";
    /**
     * Set at the start of onDestroy; onReceivedError checks it so it never starts a new load in a
     * view being torn down.
     */
    private boolean destroyed;
    private Button rightButton;

    private FixedWebView webView;
    /**
     * 网页内容
     */
    private RelativeLayout browserContent;
    /**
     * 网页标题
     */
    protected TextView titleView;

    /**
     * Marks that one error has already been seen: the first error reloads the failing address and
     * later errors fall back to a server page.
     */
    private boolean loadFailed = false;
    /**
     * Becomes true when a payment alert is handled by the pay hook or an app-scheme link is
     * opened; finishWithResult turns it into the result code.
     */
    private boolean payResultOk = false;

    private ProgressBar progressBar;
    protected WebSettings webSettings;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        try
        {
            // If inflating the layout throws, the activity finishes and returns before any view
            // lookup can hit missing views.
            setContentView(R.layout.webpage_content_for_paymonth);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
            return;
        }
        setSwipeBackEnable(false);
        initViews();
        loadUrlFromIntent();
    }

    private void initViews()
    {
        webView = (FixedWebView) findViewById(R.id.webview);
        progressBar = findViewById(R.id.webprogress);
        rightButton = findViewById(R.id.profile_header_right_button);

        titleView = (TextView) findViewById(R.id.profile_header_title);
        // Truncation applies only when the width is at most 1000 and the height is at most 600.
        if (AppConfig.screenWidth <= 1000 && AppConfig.screenHeight <= 600)
        {
            // Truncate long titles on small screens
            titleView.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count)
                {
                    // count is the number of characters just inserted. When it is above 5, only
                    // the first four are kept, plus an ellipsis. For example, setting "Monthly
                    // Pass" gives "Mont…". That setText fires the listener again with count 5,
                    // which is not above 5, so the loop stops.
                    if (count > 5)
                    {
                        String newText = s.subSequence(0, 4) + "\u2026";
                        titleView.setText(newText);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }

            });
        }
        ImageView back = findViewById(R.id.profile_header_left_back);

        // The header back arrow ends the activity with a result, just as the hardware back key
        // does when there is no history.
        back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finishWithResult();
                StatProxy.onClick(v);
            }
        });
        browserContent = (RelativeLayout) findViewById(R.id.web_browser_content);
        webView = (FixedWebView) findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Any exception while applying these settings is only printed, and setup continues with
        // the remaining steps.
        try
        {
            webSettings = webView.getSettings();
            DisplayUtils.configureWebSettings(getContext(), webSettings);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setJavaScriptEnabled(true);
            // setMediaPlaybackRequiresUserGesture exists only from API 17.
            if (Build.VERSION.SDK_INT >= 17)
                webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // These calls run after the base settings, so their values win. setupWebClients also sets
        // LOAD_NO_CACHE for the first page.
        fixAccessibilityState();
        configureWebSettings();
        setupWebClients();
    }

    private void loadUrlFromIntent()
    {
        try
        {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                String address = extras.getString("com.qq.reader.WebContent");
                // An address rejected by FileUtils.isIllegalUrl ends the activity before any load
                // is posted. Missing extras leave url null, and the posted runnable then shows the
                // invalid-URL toast instead.
                if (FileUtils.isIllegalUrl(address))
                {
                    Logger.e("Web", "url illegal :" + address);
                    finish();
                    return;
                }
                url = address;
            }
        }
        catch (Throwable e)
        {
            // Any Throwable from reading the intent is only logged, and the load is still posted
            // with whatever url holds.
            Logger.w(TAG, e.getMessage());
        }
        // The load runs from the view's message queue. webView is checked again because onDestroy
        // may have cleared it by then.
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (url != null)
                {
                    if (webView != null)
                        webView.loadUrlDelayed(url);
                }
                else
                {
                    CustomToast
                            .makeToast(getApplicationContext(), getString(R.string.url_invalid), 0)
                            .show();
                }
            }
        });
    }

    private void setupWebClients()
    {
        WebViewClient wClient = new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url != null)
                {
                    // Links with these schemes go to an external app through ACTION_VIEW.
                    // payResultOk is set only if startActivity does not throw. The method returns
                    // true either way, so the WebView never tries to load the scheme itself.
                    if (url.startsWith("mqqapi://") || url.startsWith("weixin://") || url.startsWith("sms://"))
                    {
                        try
                        {
                            view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            payResultOk = true;
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Logger.w(TAG, e.getMessage());
                        }
                        return true;
                    }
                    else if (url.startsWith("http://book.qq.com/"))
                    {
                        finishWithResult();
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // The bar and the loading title are set only when the bar is hidden, so redirects
                // within one load do not reset them.
                if (progressBar.getVisibility() != View.VISIBLE)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.web_title_loading));
                }
                // The top margin is reapplied on every page start so the page stays below the
                // title bar.
                applyTitleMargin(view);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (progressBar.getVisibility() != View.GONE)
                    progressBar.setVisibility(View.GONE);
                // The first finished page switches from LOAD_NO_CACHE to LOAD_DEFAULT, so only the
                // initial load bypasses the cache.
                if (view.getSettings().getCacheMode() == WebSettings.LOAD_NO_CACHE)
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                if (titleView != null)
                {
                    String title = view.getTitle();
                    // Titles that are empty or start with that host are ignored, which keeps the
                    // previous title on screen.
                    if (!TextUtils.isEmpty(title) && !title.startsWith("iyuedu.qq.com"))
                        titleView.setText(title);
                }
                APLog.e("H5PaySampleActivity", "onPageFinished url:" + url);
                // The Midas H5 payment bridge is initialised for the view after every finished
                // page, not only the first.
                APMidasPayAPI.h5PayInit(PayMonthH5Activity.this, view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Example: the first error reloads failingUrl and sets loadFailed. A second error
                // loads AppConfig3.getServerUrl(1) unless that is the address that failed. If the
                // failing address contains "helpIndex", the right header button is also turned
                // into a network-check shortcut.
                if (!loadFailed)
                {
                    if (!destroyed)
                        view.loadUrl(failingUrl);
                    loadFailed = true;
                }
                else
                {
                    if (!destroyed)
                    {
                        if (!TextUtils.equals(failingUrl, AppConfig3.getServerUrl(1)))
                            view.loadUrl(AppConfig3.getServerUrl(1));
                        if (failingUrl != null && failingUrl.contains("helpIndex"))
                        {
                            rightButton.setVisibility(View.VISIBLE);
                            rightButton.setText(getString(R.string.title_check_net));
                            rightButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    JumpUtil.goNetworkCheck(PayMonthH5Activity.this, null);
                                    RDM.stat("event_A240", null, ReaderApplication.getApplicationImp());
                                    StatProxy.onClick(v);
                                }
                            });
                        }
                    }
                }
            }

        };
        WebChromeClient chromeClient = new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                // A return of 0 from h5PayHook means the alert was taken as a payment message: the
                // flag is set, the JS alert is cancelled and true reports it handled. Any other
                // value falls back to the default alert handling.
                if(APMidasPayAPI.h5PayHook(PayMonthH5Activity.this, view, url, message, result) == 0){
                    payResultOk = true;
                    result.cancel();
                }else{
                    return super.onJsAlert(view, url, message, result);
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Receives the WebView's load progress, from 0 to 100.
                progressBar.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // The bar is hidden as soon as a title arrives, which can be before
                // onPageFinished.
                if (progressBar.getVisibility() != View.GONE)
                    progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(title) && !title.startsWith("iyuedu.qq.com"))
                    titleView.setText(title);
            }
        };
        // JavaScript is enabled here as well as in initViews, and pages may open windows without a
        // user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(wClient);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Gives the WebView a top margin equal to the bookstore title bar height and no bottom margin.
     * The cast assumes the WebView sits in a RelativeLayout.
     */
    protected void applyTitleMargin(WebView view)
    {
        if (view == null)
            return;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = (int) this.getResources().getDimension(R.dimen.bookstore_titlerbar_height);
        layoutParams.bottomMargin = 0;
        view.setLayoutParams(layoutParams);
    }

    public void configureWebSettings()
    {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // From API 21, HTTP resources are blocked on HTTPS pages.
        if (Build.VERSION.SDK_INT >= 21)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        
        // File and content URLs may be loaded directly, but scripts in file URLs may not read
        // other files or other origins.
        if (Build.VERSION.SDK_INT >= 16)
        {
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Acts only on API 17 exactly and only while accessibility is enabled. It calls the hidden
     * setState method with 0 through reflection, and any reflection failure is logged and ignored.
     */
    private void fixAccessibilityState()
    {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            Context context = getContext();
            if (context != null)
            {
                try
                {
                    AccessibilityManager accessibilityManager = (AccessibilityManager) context
                            .getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (accessibilityManager.isEnabled())
                    {
                        Method m = accessibilityManager.getClass().getDeclaredMethod("setState", int.class);
                        m.setAccessible(true);
                        m.invoke(accessibilityManager, 0);
                    }
                }
                catch (Throwable e)
                {
                    Logger.e("Webbrowserforcontents", e.getMessage());
                }
            }
        }
    }

    /**
     * Sets result code 20006 when payResultOk is true, otherwise 2, then finishes.
     */
    private void finishWithResult()
    {
        if (payResultOk)
            setResult(20006);
        else
            setResult(2);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the WebView history first and closes with a result only when there is no
        // earlier page. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (webView.canGoBack())
                webView.goBack();
            else
                finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        // The view is detached from its parent before destroy() and then cleared, so later posted
        // work sees null. The cast assumes it still has a parent.
        destroyed = true;
        if (webView != null)
        {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

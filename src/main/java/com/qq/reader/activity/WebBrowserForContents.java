/*
 * Hosts one web page in a FixedWebView under a header, and lets the page call native code through
 * four bridge objects registered on a JsBridgeManager. The page address arrives by intent both at
 * creation and on every later intent, and loadWebPage turns a bare path into a server address
 * before loading. Each navigation is offered to the bridge first, and each finished load calls
 * onPageLoaded, which copies the page title into the header. Subclasses can override onPageLoaded,
 * updateTitleBar and needDoGoBack to change those steps.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.web.WebActionListener;
import com.qq.reader.common.web.js.AndroidJS;
import com.qq.reader.common.web.js.BookBuyController;
import com.qq.reader.common.web.js.JSBookList;
import com.qq.reader.common.web.js.JsPopUpDialog;
import com.qq.reader.common.web.js.bridge.JsBridgeManager;
import com.qq.reader.view.FixedWebView;

/**
 * Shows a web page under the common title bar. The page comes in the extra
 * "com.qq.reader.WebContent": a full address, or a path on the app's server. The page calls the
 * app's JS bridges by loading "jsbridge://name/method/args...".
 */
public class WebBrowserForContents extends ReaderBaseActivity implements WebActionListener {

    public static final String WEB_CONTENT = "com.qq.reader.WebContent";

    protected FixedWebView fixedWebView;
    protected TextView titleView;
    protected View titleBarDivider;
    protected ImageView backButton;
    protected ImageView shareButton;
    protected ImageView collectButton;
    protected JsBridgeManager jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webbrowser_contents);
        fixedWebView = (FixedWebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.profile_header_title);
        titleBarDivider = findViewById(R.id.title_bar_line);
        backButton = (ImageView) findViewById(R.id.profile_header_left_back);
        shareButton = (ImageView) findViewById(R.id.profile_header_right_image);
        collectButton = (ImageView) findViewById(R.id.profile_header_right_collect);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fixedWebView.getSettings().setJavaScriptEnabled(true);
        jsBridge = new JsBridgeManager();
        // The bridge is asked to remove its interfaces from this web view before the four objects
        // below are added under the names the page uses.
        jsBridge.removeJsInterfaces(fixedWebView);
        jsBridge.addJsInterface(new AndroidJS(this), "AndroidJS");
        jsBridge.addJsInterface(new JSBookList(this), "JSBookList");
        jsBridge.addJsInterface(new JsPopUpDialog(this), "JsPopUpDialog");
        jsBridge.addJsInterface(new BookBuyController(this, fixedWebView), "BookBuyController");
        fixedWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the address; the bridge gets the
                // first look, and anything it does not claim falls to the default, which lets the
                // web view load it.
                return jsBridge.interceptUrl(fixedWebView, url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(view);
            }
        });
        loadWebPage(getIntent().getStringExtra(WEB_CONTENT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, so later reads of WEB_CONTENT see this
        // page rather than the first one.
        setIntent(intent);
        loadWebPage(intent.getStringExtra(WEB_CONTENT));
    }

    protected void loadWebPage(String url) {
        // A null or empty address leaves the current page showing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An address with "://" anywhere in it counts as full; otherwise one leading slash is
        // dropped and the rest joined to SERVER_ROOT, so "/book/detail" and "book/detail" load the
        // same address.
        if (!url.contains("://")) {
            url = AppConfig3.SERVER_ROOT + (url.startsWith("/") ? url.substring(1) : url);
        }
        fixedWebView.loadUrl(url);
    }

    /**
     * The page hands the screen a qurl to open (AndroidJS.pageAction).
     */
    @Override
    public void doPageAction(String queryCur) {
        // Any failure while running the qurl is printed and swallowed; the screen stays on the
        // page.
        try {
            URLCenter.excuteURL(this, queryCur);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onPageLoaded(WebView webView) {
        updateTitleBar();
    }

    protected void updateTitleBar() {
        titleView.setText(fixedWebView.getTitle());
    }

    /**
     * Whether back goes back in the page's history before leaving the screen.
     */
    public boolean needDoGoBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Order matters: page history first, then the task-root check, then the normal finish.
        if (needDoGoBack() && fixedWebView.canGoBack()) {
            fixedWebView.goBack();
            return;
        }
        // With nothing beneath this screen in its task, finishing would leave the app, so the home
        // screen is started instead.
        if (isTaskRoot()) {
            backToMain();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Leaves a page that was opened on its own (from a push or a link) for the home screen.
     */
    public void backToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void setTitleBackgroundColor(String color) {
        // The leading "#" is optional: "ff8800" and "#ff8800" give the same colour;
        // Color.parseColor throws IllegalArgumentException for text it cannot read, and that is
        // not caught here.
        if (!TextUtils.isEmpty(color)) {
            findViewById(R.id.common_titler).setBackgroundColor(
                    Color.parseColor(color.startsWith("#") ? color : "#" + color));
        }
    }

    public void setTitleTextColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            titleView.setTextColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        }
    }
}

/*
 * In-app browser that can go full screen. start passes a URL and an optional title as extras, and
 * onCreate looks up the views, configures the WebView, then loads the page. The WebView stays
 * invisible until it loads a resource, and the progress bar follows page starts, errors and
 * finishes, with a failing URL retried once before giving up. Custom views requested by the page,
 * such as fullscreen video, are laid over the content and flip the screen orientation and system
 * bars.
 */
package com.qq.reader.liveshow.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.liveshow.R;
import com.qq.reader.liveshow.utils.AvatarLoader;
import com.qq.reader.liveshow.views.customviews.ProgressBar;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookActivity;

public class WebActivity extends HookActivity {

    private ProgressBar progressBar;
    private WebView webView;
    protected WebSettings webSettings;
    private WebChromeClient chromeClient;
    private boolean retried;
    private boolean loading;
    private String currentUrl;
    private RelativeLayout contentLayout;
    private View backButton;
    private TextView titleView;
    private View titleBar;

    /**
     * A null title makes loadPage hide the title bar.
     */
    public static void start(Activity activity, String url, String title) {
        Intent i = new Intent(activity, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        activity.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);

        initViews();
        initWebSettings();
        configureWebView(webView);

        setupWebViewClient(webView);
        setChromeClient(webView);
        setupViewport();

        currentUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        loadPage(currentUrl, title);
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        progressBar = (ProgressBar) findViewById(R.id.webprogress);
        webView = (WebView) findViewById(R.id.webview);
        backButton = findViewById(R.id.profile_header_left_back);
        titleView = (TextView) findViewById(R.id.profile_header_title);
        titleBar = findViewById(R.id.common_titler);
    }

    private void initWebSettings() {
        try {
            webSettings = webView.getSettings();
            // Failures here are printed and ignored, and the rest of the setup still runs.
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadPage(String url, String title) {

        webView.loadUrl(url);

        // The WebView stays hidden until onLoadResource reveals it, so a blank or failing page is
        // not shown.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

                StatProxy.onClick(v);
            }
        });

        if (title != null) {
            titleView.setText(title);
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }


    protected void setChromeClient(final WebView view) {
        chromeClient = new FullscreenChromeClient();
        view.setWebChromeClient(chromeClient);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        AvatarLoader.init(this);

        AvatarLoader.attachWebView(this.webView);
    }

    private void setupWebViewClient(final WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading = true;
                if (!isLocalFile(url)) {
                    currentUrl = url;
                }
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }

                // With loading cleared, the onPageFinished that follows a failure does not hide
                // the progress bar, so it stays up during the retry.
                loading = false;
                // Retry the failing URL once; the next error resets the flag
                if (!retried) {
                    retried = true;
                    view.loadUrl(failingUrl);
                } else {
                    // Example: the first error on a URL reloads it and sets retried. A second
                    // error clears retried and hides the progress bar, so a third error would
                    // retry again.
                    retried = false;
                    hideProgressBar(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 如果页面已经加载完毕了,但是还在转圈
                if (loading) {
                    // Hides the bar only for a load that started and did not end in an error.
                    hideProgressBar(isLocalFile(url));
                }
            }
        });
    }

    private boolean isLocalFile(String url) {
        if (url == null) {
            return false;
        }

        if (url.startsWith("file:///")) {
            return true;
        }

        return false;
    }

    private void hideProgressBar(boolean forceHide) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NewApi")
    private void setupViewport() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    @SuppressLint("NewApi")
    public void toggleFullScreen() {

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();

        // Navigation bar hiding: Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean

        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Feeds page progress to the bar and shows custom views supplied by the page over the content,
     * toggling full screen both on show and on hide.
     */
    private class FullscreenChromeClient extends WebChromeClient {

        /**
         * The view attached by onShowCustomView, kept so onHideCustomView can remove it; it is
         * null when none is shown.
         */
        private View customView;

        private void attachCustomView(View view) {
            customView = view;
            contentLayout.addView(view, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }


        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView != null) {
                contentLayout.removeView(customView);
                customView = null;
            }
            toggleFullScreen();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            attachCustomView(view);
            toggleFullScreen();
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            super.onShowCustomView(view, requestedOrientation, callback);
            attachCustomView(view);
            toggleFullScreen();
        }

    }

}

package com.tencent.adcore.view;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.tencent.adcore.js.AdCoreJsBridge;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.webview.AdWebViewWrapper;

/**
 * The landing page of an ad: a title bar (back, the page's title, close) over the page's web view,
 * which can be pulled down to show where the page comes from, and an error panel when the page
 * fails (a tap on it reloads). Shown in its own activity (AdLandingPageActivity), where close
 * finishes it, or laid over another screen, where close slides it away.
 */
public class AdCorePage extends HookRelativeLayout {

    /** What the page tells its ad: an exception of the page, and a mind ping (the page loaded or closed). */
    public interface PageEventListener {
        void onException(Throwable e, String from);

        void onMindPing(String oid, String end);
    }

    /** mErrorType: the page failed to load */
    static final int ERROR_PAGE = 1;
    /** mErrorType: there was no network (a retry waits) */
    static final int ERROR_NETWORK = 2;

    final Context mContext;
    final String oid;
    final boolean isIndependentActivity;
    AdWebViewWrapper mWebViewWrapper;
    AdCoreJsBridge mJsBridge;
    View mLnrError;
    View mImgBtnPrevious;
    TextView titleView;
    String mLastTitle = "";
    int mErrorType;
    final Handler mHandler = new PageMessageHandler(this);
    private PageEventListener eventListener;
    private boolean loadedPinged;

    public AdCorePage(Context context, String oid, boolean isIndependentActivity) {
        super(context);
        if (AdCoreUtils.CONTEXT == null) {
            AdCoreUtils.init(context);
        }
        this.mContext = context;
        this.oid = oid;
        this.isIndependentActivity = isIndependentActivity;
        setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setId(View.generateViewId());
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(0xFFEEEEEE);
        // the bar takes the touches that its buttons leave, so none reaches the page below it
        titleBar.setOnTouchListener(new PageTouchListener(this));
        int pad = (int) (12 * AdCoreUtils.sDensity);
        mImgBtnPrevious = button(context, "Back", pad);
        mImgBtnPrevious.setVisibility(View.GONE);
        mImgBtnPrevious.setOnClickListener(new PageBackListener(this));
        titleBar.addView(mImgBtnPrevious);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setPadding(pad, pad, pad, pad);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View close = button(context, "Close", pad);
        close.setOnClickListener(new PageCloseListener(this));
        titleBar.addView(close);
        addView(titleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        below.addRule(RelativeLayout.BELOW, titleBar.getId());
        mJsBridge = new AdCoreJsBridge();
        try {
            mWebViewWrapper = AdWebViewWrapper.create(context, false);
        } catch (Throwable e) {
            onException(e, "AdCorePage.createWebView");
        }
        if (mWebViewWrapper != null) {
            PullDownLayout pullLayout = new PullDownLayout(context);
            pullLayout.attachWebView(mWebViewWrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            AdCoreWebViewHelper.setupWebView(mWebViewWrapper, mJsBridge,
                    AdCoreWebViewHelper.createWebChromeClient(mJsBridge, this));
            mWebViewWrapper.setWebViewClient(AdCoreWebViewHelper.createWebViewClient(mJsBridge, this));
            addView(pullLayout, below);
        }

        LinearLayout error = new LinearLayout(context);
        error.setGravity(Gravity.CENTER);
        error.setBackgroundColor(Color.WHITE);
        TextView errorText = new TextView(context);
        errorText.setTextColor(0xFF666666);
        errorText.setText("The page could not be loaded. Tap to retry.");
        error.addView(errorText);
        error.setVisibility(View.GONE);
        error.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(1000);
            }
        });
        mLnrError = error;
        addView(error, new RelativeLayout.LayoutParams(below));
    }

    private static TextView button(Context context, String text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xFF1E6FD9);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    public void setPageEventListener(PageEventListener listener) {
        this.eventListener = listener;
    }

    /** Loads the ad's page; with no network the error panel shows instead, and a retry waits. */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String host = Uri.parse(url).getHost();
        View pull = mWebViewWrapper == null ? null : (View) mWebViewWrapper.getWebview().getParent();
        if (pull instanceof PullDownLayout && host != null) {
            ((PullDownLayout) pull).setHeaderText("This page is provided by " + host);
        }
        if (!isNetworkAvailable()) {
            showError(ERROR_NETWORK);
            return;
        }
        mHandler.post(new PageUrlLoader(this, url));
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void onPageStarted(String url) {
        SLog.d("AdCorePage", "onPageStarted, url: " + url);
    }

    /** The page is in: back shows while it has a history. Its title comes from onReceivedTitle. */
    public void onPageFinished(String url) {
        if (mLnrError.getVisibility() == View.VISIBLE) {
            return;
        }
        mErrorType = 0;
        mImgBtnPrevious.setVisibility(mWebViewWrapper != null && mWebViewWrapper.canGoBack() ? View.VISIBLE : View.GONE);
        if (!loadedPinged && eventListener != null) {
            loadedPinged = true;
            eventListener.onMindPing(oid, "loaded");
        }
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
        SLog.w("AdCorePage", "onReceivedError, " + errorCode + " " + description + ", url: " + failingUrl);
        showError(ERROR_PAGE);
    }

    public void onReceivedTitle(String title) {
        if (!TextUtils.isEmpty(title) && mLnrError.getVisibility() != View.VISIBLE) {
            titleView.setText(title);
            mLastTitle = title;
        }
    }

    /** The error panel over the page; back (shown for it) hides it again. */
    void showError(int type) {
        mErrorType = type;
        mLastTitle = titleView.getText().toString();
        titleView.setText("Error");
        if (mWebViewWrapper != null) {
            mWebViewWrapper.getWebview().setVisibility(View.GONE);
        }
        mLnrError.setVisibility(View.VISIBLE);
        mImgBtnPrevious.setVisibility(View.VISIBLE);
    }

    void onException(Throwable e, String from) {
        SLog.e("AdCorePage", from + ": " + e);
        if (eventListener != null) {
            eventListener.onException(e, from);
        }
    }

    /** Slides the page away over the screen it lies on; it is removed once out of sight. */
    public void closeLandingView() {
        TranslateAnimation out = new TranslateAnimation(0, getWidth() > 0 ? getWidth() : AdCoreUtils.sWidth, 0, 0);
        out.setDuration(300);
        out.setAnimationListener(new PageAnimationListener(this));
        startAnimation(out);
    }

    /** Takes the page off its screen and lets its web view go. */
    public void removeSelf() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    /** Back has something to do in the page: hide the error panel, or go back in the page's history. */
    public boolean canGoBack() {
        return mLnrError.getVisibility() == View.VISIBLE || mWebViewWrapper != null && mWebViewWrapper.canGoBack();
    }

    public void goBack() {
        mImgBtnPrevious.performClick();
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mWebViewWrapper != null) {
            mWebViewWrapper.destroy();
            mWebViewWrapper = null;
        }
        if (eventListener != null) {
            eventListener.onMindPing(oid, "closed");
            eventListener = null;
        }
    }
}

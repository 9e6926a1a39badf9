/*
 * Shows an ad or promotion either as a rounded web page or as an image inside a dialog, chosen by
 * the type passed to the constructor. The constructor builds the dialog once, lets initViews pick
 * the display mode, and installs the WebView settings, page clients and JavaScript interfaces.
 * Page script and offline downloads reach the dialog through one shared JsHandler, which
 * OfflineManager also receives under the dialog's name. Dismissing runs internal cleanup, then the
 * caller's dismiss listener, then destroys the WebView. Subclasses customise layout, style,
 * callbacks and page hooks, and must implement attachCallback.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginNextTask;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.monitor.leak.ActivityLifecycleHelper;
import com.qq.reader.common.offline.OfflineFileInfo;
import com.qq.reader.common.offline.OfflineManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.NetUtils;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSAdv;
import com.qq.reader.common.web.js.JSContent;
import com.qq.reader.common.web.js.JSDetail;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.common.web.js.JSOfflineInterface;
import com.qq.reader.common.web.js.JSReadOnline;
import com.qq.reader.common.web.js.JSSns;
import com.qq.reader.common.web.js.JSToast;
import com.qq.reader.common.web.js.bridge.JsBridgeManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.DismissDelegate;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.RoundWebView;
import com.qq.reader.view.web.WebPageControl;

import org.json.JSONObject;

public abstract class AdvWebDialog extends BaseDialog implements WebPageControl {
    protected Activity activity;
    protected RoundWebView webView;
    protected ViewGroup maskContainer;
    protected DialogInterface.OnCancelListener cancelListener;
    protected RoundImageView advImage;

    /**
     * Shared by JSAdv, JSOfflineInterface and OfflineManager, so messages from script and from
     * finished downloads are all handled on this one handler.
     */
    protected final JsHandler handler = new JsHandler();
    protected JsBridgeManager jsBridge = null;

    /**
     * Loaded by onPageLoadStarted each time a page starts loading.
     */
    private String emptyUrl = "";
    /**
     * One-shot target for reload: it is loaded once and then cleared.
     */
    private String destUrl;
    /**
     * Night-mode flag as of the last mask applied to advImage, so refreshNightMode can skip the
     * work when the theme has not changed.
     */
    private boolean lastNightMode;
    protected int type;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener userCancelListener;

    public AdvWebDialog(Activity activity, int type, int id) {
        this.activity = activity;
        this.type = type;
        // The dialog field comes from BaseDialog, and setup runs only while it is still null; the
        // dim flag below is added either way.
        if (dialog == null) {
            initDialog(activity, null, getLayoutId(), getStyleResId(), isFullScreen());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            initViews(type, id);
            OfflineManager.getInstance(this.activity).registerHandler(handler, getDialogName());

            // Installed once here; the public setOnDismissListener only stores the caller's
            // listener, so internal cleanup always runs first and the WebView is destroyed last.
            dialog.setOnDismissListener(new DismissDelegate() {
                @Override
                public NightModeUtil getDismissTask() {
                    return getNightModeUtil();
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismissed();
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }

                    if (null != webView) {
                        webView.destroy();
                    }
                }
            });
            // Tapping back or outside the dialog reaches only userCancelListener; cancelListener
            // is used instead for page load errors.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (userCancelListener != null) {
                        userCancelListener.onCancel(dialog);
                    }
                }
            });
        }
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissDelegate) {
        this.dismissListener = dismissDelegate;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.userCancelListener = listener;
    }

    /**
     * Called when the WebView reports a load error, not when the user cancels the dialog.
     */
    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    protected String getDialogName() {
        return this.getClass().getSimpleName();
    }

    protected int getLayoutId() {
        return R.layout.nativeadv_window;
    }

    protected int getStyleResId() {
        return 0;
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Looks up the views, then picks the display mode by type: 0 calls showImageMode, 1 shows the
     * image, 2 shows the web page, and any other value leaves the layout's defaults. The clients
     * and JS interfaces are set up for every type.
     */
    protected void initViews(int type, int id) {
        webView = dialog.findViewById(R.id.advwebview);
        webView.setBackgroundColor(0);

        advImage = dialog.findViewById(R.id.adv_img);
        maskContainer = dialog.findViewById(R.id.adv_mask_container);
        applyNightMode(advImage);
        configWebSettings();
        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 1 the WebView is hidden and is not destroyed here; the dismiss listener
                // still destroys it afterwards.
                if(type != 1) {
                    webView.destroy();
                }
                dismiss();
                onCloseClicked();
                StatProxy.onClick(v);
            }
        });
        switch (type) {
            case 0:
                showImageMode();
                break;
            case 1:
                setImageLayout(id);
                break;

            case 2:
                showWebMode();
                break;
            default:
                break;
        }
        setupChromeClient();
        setupWebViewClient();
        // A failure while registering interfaces is only printed, so the dialog still opens,
        // possibly with jsBridge left null.
        try {
            registerJsInterfaces();
        } catch (Throwable td) {
            td.printStackTrace();
        }
    }

    /**
     * Lets pages load local files and content URIs, but stops file URLs from reading other files
     * or other origins, and on API 21+ blocks HTTP content inside HTTPS pages.
     */
    public void configWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Clears interfaces already on the WebView before adding the set below. The string given with
     * each object is the name page script uses to reach it.
     */
    protected void registerJsInterfaces() {
        jsBridge = new JsBridgeManager();
        jsBridge.applyUserAgent(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        DisplayUtils.KeyboardUtils.setup(activity);
        jsBridge.removeJsInterfaces(webView);
        jsBridge.addJsInterface(new JSContent(activity), "JSContent");
        JSAdv jsAdv = new JSAdv(handler);
        jsAdv.setCallback(createJsCallback());
        jsBridge.addJsInterface(jsAdv, "JSAdv");
        jsBridge.addJsInterface(new JSReadOnline(activity), "readonline");
        jsBridge.addJsInterface(new JSDetail(activity), "JSDetail");
        jsBridge.addJsInterface(new JSToast(activity), "JSToast");
        jsBridge.addJsInterface(new JSAddToBookShelf(activity), "JSAddToShelf");
        jsBridge.addJsInterface(new JSOfflineInterface(activity, handler, getDialogName()), "mclient");
        jsBridge.addJsInterface(new JSSns(activity), "JSSns");
        JSLogin jsReaderLogin = new JSLogin(activity);
        // The dialog is the login listener, so a finished login can call reload or setDestUrl
        // through WebPageControl.
        jsReaderLogin.setLoginListener(AdvWebDialog.this);
        jsReaderLogin.setNextLoginTask(createLoginTask());
        jsBridge.addJsInterface(jsReaderLogin, "readerlogin");
    }

    protected void setupChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    protected void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageLoadStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (AdvWebDialog.this.cancelListener != null) {
                    AdvWebDialog.this.cancelListener.onCancel(dialog);
                }
            }

            // Routes every navigation. URLs starting with "about" go to the WebView itself, the
            // bridge gets first claim on the rest, in-app QURLs run through URLCenter, external
            // URLs open in another app, and anything else loads in this view. Every case except
            // "about" returns true, so the WebView never navigates on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("zzz", url + "");

                if (url.startsWith("about")) {
                    return false;
                }
                // If interceptUrl throws, including when jsBridge is null, the error is ignored
                // and routing goes on with the checks below.
                try {
                    if (jsBridge.interceptUrl(webView, url)) {
                        return true;
                    }
                } catch (Exception e) {
                }
                if (URLCenter.isMatchOnlyQURL(url)) {
                    try {
                        URLCenter.excuteURL(getActivity(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (NetUtils.isExternalUrl(url)) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    protected void showWebMode() {
        webView.setRadius(DisplayUtils.dp2px(5.0F));
        webView.setVisibility(View.VISIBLE);
        advImage.setVisibility(View.GONE);
    }

    protected void showImageMode() {
        webView.setVisibility(View.VISIBLE);
        webView.setRadius(DisplayUtils.dp2px(5.0F));
        advImage.setVisibility(View.GONE);
    }

    protected void onPageLoaded(WebView view, String url) {

    }

    protected void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        view.loadUrl(emptyUrl);
    }

    protected void onCloseClicked() {

    }

    /**
     * Resets the shared dialog state to 0 and unregisters the offline handler that the constructor
     * registered under the same name. Type 0 releases the WebView; every other type releases the
     * image view.
     */
    protected void onDialogDismissed() {
        AdvDialogManager.getInstance().setState(0);
        Logger.i("ROOKIE", "rookie dialog dismiss");
        OfflineManager.getInstance(activity).unregisterHandler(getDialogName());
        if (type == 0) {
            ActivityLifecycleHelper.release(webView);
        } else {
            ActivityLifecycleHelper.release(advImage);
        }
    }

    /**
     * Reloads the page only when the login result code is 1; any other code is ignored.
     */
    protected LoginNextTask createLoginTask() {
        return new LoginNextTask() {
            @Override
            public void onLoginResult(int retCode) {
                if (retCode == 1) {
                    reload();
                }
            }
        };
    }

    protected Handler.Callback createJsCallback() {
        return null;
    }

    @Override
    public void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    @Override
    public void reload() {
        if (webView != null && activity != null && !activity.isFinishing()) {
            if (!TextUtils.isEmpty(destUrl)) {
                webView.loadPage(destUrl);
                destUrl = null;
            } else {
                webView.reload();
            }
        }
    }

    /**
     * Image mode. Tapping outside closes the dialog only when id equals Gravity.CENTER; any other
     * value keeps it open.
     */
    protected void setImageLayout(int id) {
        webView.setVisibility(View.GONE);
        advImage.setVisibility(View.VISIBLE);
        advImage = dialog.findViewById(R.id.adv_img);
        advImage.setRadius(DisplayUtils.dp2px(2.0F));

        if (id == Gravity.CENTER) {
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    public void onCloseDialog() {

    }

    public interface AdvCallback {
        void onShown();

        void onHidden();
    }

    private class JsHandler extends Handler {

        public JsHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300023:
                    dismiss();
                    break;
                case 90004:
                    // call back the page's js function with the downloaded file
                    OfflineFileInfo info = (OfflineFileInfo) msg.obj;
                    webView.runJs("javascript:" + info.getName() + "(" + JSONObject.quote(info.getPath()) + ")");
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Type 1 reapplies the image mask only when the global night flag differs from the value saved
     * at the last mask; other types register the mask container with NightModeUtil and let it
     * update.
     */
    protected void refreshNightMode() {
        if(type == 1) {
            boolean currentNightMode = AppConfig.ThemeConfig.nightMode;
            if(currentNightMode != lastNightMode) {
                applyNightMode(advImage);
            }
        } else {
            getNightModeUtil().addMaskId(R.id.adv_mask_container);
            getNightModeUtil().update();
        }
    }

    /**
     * Does nothing for a null view, so lastNightMode keeps its old value in that case.
     */
    private void applyNightMode(RoundImageView advImage) {
        if(advImage != null) {
            NightModeUtil.applyMask(advImage);
            lastNightMode = AppConfig.ThemeConfig.nightMode;
        }
    }

    /**
     * The task is set on the activity before login starts, so the activity can run it when login
     * finishes.
     */
    protected void startLoginWithTask(ReaderBaseActivity activity, LoginNextTask callback) {
        activity.setLoginNextTask(callback);
        activity.startLogin();
    }

    public abstract void attachCallback(AdvCallback callback, Handler handler);
}

/*
 * Shows a splash screen either as an HTML page unpacked into the local cache and loaded in a
 * WebView, or as a default view with the WebView and skip button hidden. bindViews must run before
 * loadAd, because loadAd returns early while the WebView is null. For a valid advert, loadAd shows
 * the page if its index.html already exists and otherwise falls back to onStart2. In both cases it
 * then downloads and unzips the archive into the directory that check looks in. Either path sets
 * the ready flag that isFinished reports. getDelayTime uses startTime and imageLoaded to tell the
 * activity how much longer the splash should stay.
 */
package com.qq.reader.view.splash;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.SplashADVActivity;
import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.common.imageloader.core.config.ImageLoaderConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.monitor.leak.ActivityLifecycleHelper;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDownloadTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.ordinal.TaskStateAdapter;
import com.qq.reader.common.stat.commstat.CommStat;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.FileUtils;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.FixedWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SplashWebPage extends AbstractSplashAd {

    /**
     * Each advert's archive is stored in this directory, named after the last path segment of its
     * image URL.
     */
    private static final String splashDir = ImageLoaderConfig.cacheDir + "splash" + File.separator + "html" + File.separator;

    private SplashBaseActivity activity;

    private FixedWebView webView;
    private TextView skipButton;

    private AdvItem advData;

    /**
     * Reset by onStart2 or showWebSplash, so getDelayTime measures elapsed time from whichever
     * path ran last.
     */
    private long startTime = 0;
    /**
     * Milliseconds the web page stays up; loadAd replaces the 2000 default with the advert's
     * duration times 1000.
     */
    private long showDuration = 2000;

    /**
     * Set only by showWebSplash; it selects which branch getDelayTime uses.
     */
    private boolean imageLoaded = false;

    /**
     * Returned by isFinished; set at the end of either the web or the default path, but never on
     * the SplashADVActivity branch of onStart2.
     */
    private boolean ready = false;
    /**
     * Cleared only when the web page is shown; onTick shows the skip button only while this is
     * false.
     */
    private boolean defaultShown = true;
    /**
     * Set by onPause so that onResume knows it has to restart or finish the interrupted countdown.
     */
    private boolean finishPending = false;


    @Override
    public void setAdvInfo(AdvItem advData) {
        this.advData = advData;
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_web;
    }

    @Override
    public void bindViews(SplashBaseActivity activity) {
        this.activity = activity;

        webView = (FixedWebView) this.activity.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        skipButton = (TextView) this.activity.findViewById(R.id.btn_splash_skip);
        // Skip reports the click on a background task and finishes the splash at once, without
        // waiting for the countdown.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runStatAsync(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> param = new HashMap<>();
                        param.put("origin", "0");
                        // The tag is set in loadAd only when the HTML page exists, so on the
                        // default path origin stays "0".
                        if (skipButton.getTag() != null) {
                            AdvItem adv = (AdvItem) skipButton.getTag();
                            if (adv != null) {
                                param.put("origin", String.valueOf(adv.getId()));
                            }
                        }
                        RDM.stat("event_D320", param, SplashWebPage.this.activity.getApplicationContext());
                    }
                });

                SplashWebPage.this.activity.finishSplash();

                StatProxy.onClick(v);
            }
        });

        // Taps do something only when the WebView is tagged with an AdvItem, and loadAd skips that
        // tag for display type 5, so such adverts ignore taps.
        this.activity.findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.getTag() != null && webView.getTag() instanceof AdvItem) {
                    final AdvItem adv = (AdvItem) webView.getTag();

                    String destQurl = adv.getActionUrl();
                    // An action URL that matches URLCenter's scheme is opened with request code
                    // 10000; any other URL goes to the advert's own click action.
                    if (URLCenter.isMatchQURL(destQurl)) {
                        try {
                            URLCenter.excuteURL(SplashWebPage.this.activity, destQurl, new JumpActivityParameter().setRequestCode(10000));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        adv.getClickAction().doAction(SplashWebPage.this.activity);
                    }

                    SplashWebPage.this.activity.cancelFinishSplash();

                    runStatAsync(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> param = new HashMap<>();
                            param.put("origin", String.valueOf(adv.getId()));
                            RDM.stat("event_C101", param, ReaderApplication.getApplicationImp());
                        }
                    });
                }

                StatProxy.onClick(v);
            }
        });
    }

    @Override
    public void onStart2() {
        // Inside SplashADVActivity this just finishes the activity, leaving ready false and
        // starting no countdown.
        if (activity instanceof SplashADVActivity) {//广告检查
            activity.finish();
        } else {
            // 如果没有广告
            runStatAsync(new Runnable() {
                @Override
                public void run() {
                    RDM.stat("event_D231", null, ReaderApplication.getApplicationImp());
                }
            });

            ReaderApplication.timeLog.addSplit("showDefaultSplash showDefaultSplash begin");

            // The default path hides both the WebView and the skip button and restarts the timer
            // used by getDelayTime.
            webView.setVisibility(View.GONE);
            startTime = System.currentTimeMillis();

            defaultShown = true;

            skipButton.setVisibility(View.GONE);

            ReaderApplication.timeLog.addSplit("showDefaultSplash showDefaultSplash end");
            ready = true;
            // The countdown starts here only if the activity has already set splashShown.
            if (activity.splashShown) {
                activity.startSplashCountdown();
            }

        }
    }

    @Override
    public void loadAd() {
        // webView is null before bindViews and after release, so loadAd does nothing then.
        if (webView == null)
            return;

        // During the session right after a first install, the default splash is always used.
        if (!ReaderApplication.isFirstInstall) {//首次安装的当前会话使用默认开屏
            ReaderApplication.timeLog.addSplit("showDefaultSplash readAdvDB begin");

            ReaderApplication.timeLog.addSplit("showDefaultSplash readAdvDB end");
            // advData comes only from setAdvInfo and must also pass isValid; otherwise the default
            // splash is shown.
            if (advData != null && advData.isValid(ReaderApplication.getApplicationImp())) {

                final AdvItem adv = advData;
                // Example: an image URL ending in "/x/pic.zip" gives the archive splashDir +
                // "pic.zip", the directory "pic.zip_html/" beside it, and the page
                // "pic.zip_html/index.html". A URL without "/" makes lastIndexOf return -1, so the
                // whole URL is used as the name.
                final File file = (new File(splashDir + adv.getImageUrl().substring(adv.getImageUrl().lastIndexOf("/") + 1)));
                final String advDir = file.getPath() + "_html" + File.separator;
                final File filehTML = new File(advDir + "index.html");
                if (filehTML.exists()) {
                    // The advert duration is treated as seconds; for example 3 becomes 3000 ms.
                    showDuration = adv.getDuration() * 1000;

                    if (adv.getDisplayType() != 5) {
                        webView.setTag(adv);
                    }

                    skipButton.setTag(adv);
                    ReaderApplication.timeLog.addSplit("setSplashImage setTag");

                    ReaderApplication.timeLog.addSplit("setSplashImage getAdvImage_");

                    showWebSplash(filehTML.getPath());

                    // The show counter goes up only when AdvManager.canShowAdv allows it for this
                    // key.
                    if (AdvManager.canShowAdv(ReaderApplication.getApplicationImp(),
                            "204218")) {
                        AdvManager.setShowCount(AdvManager.getShowCount() + 1);
                    }

                } else {
                    onStart2();
                }
                // Runs whether or not the page already existed, so the archive is fetched and
                // unpacked again on every valid load.
                downloadAndUnzip(adv.getImageUrl(), file, advDir);

            } else {
                //显示默认开屏
                onStart2();
            }
        } else {
            onStart2();
        }
    }


    private void showWebSplash(String path) {
        imageLoaded = true;
        startTime = System.currentTimeMillis();

        configureWebView(webView);
        // configureWebView must run before the page is loaded so that the file and script settings
        // apply to it.
        webView.loadUrlDelayed("file://" + path);

        CommStat.report(90, 1);
        defaultShown = false;

        if (advData != null)
            advData.markShown(ReaderApplication.getApplicationImp());

        runStatAsync(new Runnable() {
            @Override
            public void run() {
                if (advData != null) {
                    Map<String, String> param = new HashMap<>();
                    param.put("origin", String.valueOf(advData.getId()));
                    RDM.stat("event_B91", param, activity.getApplicationContext());
                }
            }
        });
        ReaderApplication.timeLog.addSplit("setSplashImage RDMEvent");

        // Same ready-then-countdown order as onStart2: without splashShown, the countdown is not
        // started here.
        ready = true;
        if (activity.splashShown) {
            activity.startSplashCountdown();

        }
    }


    /**
     * The listener ignores isDownloaded and relies only on whether the archive file exists. The
     * unzip result is only logged, and nothing is shown from this download in the current call.
     */
    private void downloadAndUnzip(String remoteUrl, final File localFile, final String localDirPath) {
        ReaderDownloadTask readerDownloadTask = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), localFile.getPath(), remoteUrl);

        readerDownloadTask.setStrongRefListener(new TaskStateAdapter() {
            @Override
            public void onStateChanged(boolean isDownloaded) {
                // Unzip the downloaded package into the local directory, then delete the archive
                boolean unzipResult = false;
                if (localFile.exists()) {
                    try {
                        new File(localDirPath).mkdirs();
                        DisplayUtils.unzip(localFile.getPath(), localDirPath);
                        File file = new File(localDirPath + "index.html");
                        unzipResult = file.exists();
                        // The archive is deleted only after the unzip returns without throwing; on
                        // an exception it stays on disk.
                        FileUtils.deleteFile(localFile, true);
                    } catch (Exception e) {
                        unzipResult = false;
                    }
                }
                Logger.d(SplashWebPage.class.getSimpleName(), "downloadAndUnzipFile: unzipResult = " + unzipResult);
            }
        });
        TaskScheduler.getInstance().addTask(readerDownloadTask);
    }

    private void configureWebView(FixedWebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // On API 16 and above, file: pages may load local files, but their scripts may not read
        // other file URLs or other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @Override
    public long getDelayTime() {
        long delay = 0;

        // Time elapsed since the web page or the default view was started.
        long time = System.currentTimeMillis() - startTime;
        if (imageLoaded) {
            // Web path: the time left until showDuration, or 0 once it has passed; for example
            // 3000 with 1200 elapsed gives 1800.
            if (time < showDuration) {
                delay = showDuration - time;
            }
        } else {

            long defaultTime;

            // Default path: a minimum of 250 ms after a first install and 450 ms otherwise. For
            // example, 100 ms elapsed gives 350, and anything past the minimum is clamped to 0.
            if (ReaderApplication.isFirstInstall) {
                defaultTime = 250;

            } else {
                defaultTime = 450;
            }

            delay = defaultTime - time;
            if (delay < 0) {
                delay = 0;
            }
        }

        return delay;
    }

    @Override
    public void onTick(int countdown) {
        // The skip button is visible only while the web page is shown; its label ends with the
        // current countdown number.
        if (!defaultShown) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
        skipButton.setText("跳过" + countdown);
    }

    @Override
    public void onPause() {
        // Pausing cancels both the pending finish and the countdown, so neither fires while the
        // activity is in the background.
        finishPending = true;
        activity.cancelFinishSplash();

        activity.cancelSplashCountdown();
    }

    @Override
    public void onResume() {
        // The countdown is resumed only if the splash was paused after being shown and ready. A
        // zero delay finishes at once and returns early, leaving finishPending true; otherwise the
        // countdown restarts.
        if (finishPending && activity.splashShown && isFinished()) {
            long delay = getDelayTime();
            if (delay <= 0) {
                activity.finishSplash();
                return;
            } else {
                activity.startSplashCountdown();
            }
        }
        finishPending = false;
    }

    @Override
    public void onIntent(Intent intent) {

    }

    @Override
    public void release() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.stopLoading();
        webView.destroy();
        webView = null;
        ActivityLifecycleHelper.clearReferences(activity);
    }

    @Override
    public boolean isFinished() {
        return ready;
    }


    private void runStatAsync(final Runnable rdmRun) {
        TaskScheduler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                // super.run() runs before the wrapped runnable, so whatever the base task does
                // happens first.
                super.run();
                rdmRun.run();
            }
        });
    }

}

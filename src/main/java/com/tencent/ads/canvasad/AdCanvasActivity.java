/*
 * Full-screen host for a canvas ad. onCreate reads the ad ids, the canvas URL and the display
 * options from the intent, configures a CanvasViewWrapper, and only then calls its onCreate,
 * because that call reads the configured values. A listener turns wrapper events into action
 * pings, landing-page navigation and closing of the activity. The remaining lifecycle callbacks
 * forward to the wrapper when it exists.
 */
package com.tencent.ads.canvasad;

import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.statistics.hook.view.HookActivity;
import com.tencent.adcore.report.AdCoreReportEvent;
import com.tencent.adcore.report.AdCoreReporter;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdCoreSystemUtil;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;

/**
 * 画布广告使用的Activity。
 */
public class AdCanvasActivity extends HookActivity {
    private static final String TAG = "AdCanvasActivity";
    /**
     * Stays null when onCreate finishes early on a missing intent, which is why every lifecycle
     * method null-checks it.
     */
    private CanvasViewWrapper canvasViewWrapper;
    /**
     * Package-private fields that the anonymous listener reads when each event fires, not when the
     * listener is created.
     */
    String reqId;
    String oid;
    String soid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Finishing and returning leaves canvasViewWrapper null, so the later lifecycle callbacks
        // do nothing.
        if (intent == null) {
            SLog.w(TAG, "intent == null, return.");
            finish();
            return;
        }

        String adtype = intent.getStringExtra("adtype");
        oid = intent.getStringExtra("oid");
        soid = intent.getStringExtra("soid");
        reqId = intent.getStringExtra("reqid");

        String canvasUrl = intent.getStringExtra("canvasUrl");
        // Both flags default to true when the extra is absent.
        boolean isVertical = intent.getBooleanExtra("isVertical", true);
        boolean isVideoDefaultMute = intent.getBooleanExtra("isVideoDefaultMute", true);

        canvasViewWrapper = new CanvasViewWrapper(this);
        canvasViewWrapper.setAdtype(adtype);
        canvasViewWrapper.setOid(oid);
        canvasViewWrapper.setSoid(soid);
        canvasViewWrapper.setUserData(AdCoreUtils.getUserData(reqId));
        canvasViewWrapper.setUrl(canvasUrl);
        canvasViewWrapper.setVertical(isVertical);
        canvasViewWrapper.setVideoDefaultMute(isVideoDefaultMute);
        // The share button in the title bar is hidden for this host.
        canvasViewWrapper.setTitleShareVisable(false);
        canvasViewWrapper.setListener(new CanvasViewWrapper.CanvasViewListener() {
            @Override
            public void doMindPing(String actionId) {
                SLog.d(TAG, "doMindPing, actionId: " + actionId);
                String mindUrl = AdCoreConfig.getInstance().getMindUrl();
                if (AdCoreUtils.isHttpUrl(mindUrl)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("oid").append("=").append(AdCoreUtils.urlEncode(oid)).append("&");
                    builder.append("mid").append("=").append(AdCoreUtils.urlEncode(oid)).append("&");
                    builder.append("soid").append("=").append(AdCoreUtils.urlEncode(soid)).append("&");
                    builder.append("actid").append("=").append(AdCoreUtils.urlEncode(actionId)).append("&");
                    // The app version and dtype values are fixed strings sent as they are.
                    builder.append("chid").append("=").append(AdCoreUtils.urlEncode(Integer.valueOf(AdCoreSetting.getChid()))).append("&");
                    builder.append("appversion").append("=").append(AdCoreUtils.urlEncode("180705")).append("&");
                    builder.append("pf").append("=").append(AdCoreUtils.urlEncode(AdCoreSystemUtil.getPf())).append("&");
                    builder.append("dtype").append("=").append(AdCoreUtils.urlEncode("3")).append("&");
                    builder.append("data").append("=").append(AdCoreUtils.urlEncode(AdCoreUtils.getUserData(reqId)));
                    if (!mindUrl.endsWith("&") && !mindUrl.endsWith("?")) {
                        builder.insert(0, "&");
                    }
                    builder.insert(0, mindUrl);
                    AdCoreReportEvent event = new AdCoreReportEvent(builder.toString());
                    AdCoreReporter.getInstance().reportEventNow(event);
                }
            }

            @Override
            public void doMonitorPing(String postBody) {
                SLog.d(TAG, "doMonitorPing, postBody: " + postBody);
            }

            @Override
            public boolean doJumpNormalLandingPage(String url) {
                SLog.d(TAG, "doJumpNormalLandingPage, url: " + url);
                boolean isJumpSuccess = false;
                if (AdCanvasManager.getInstance().getCanvasAdListener() != null) {
                    isJumpSuccess = AdCanvasManager.getInstance().getCanvasAdListener().doJumpNormalLandingPage(AdCanvasActivity.this, url);
                } else {
                    Class landingPageAcvityClass = null;
                    try {
                        landingPageAcvityClass = Class.forName("com.tencent.tads.splash.AdLandingPageActivity");
                    } catch (Throwable throwable) {
                        SLog.w(TAG, "find AdLandingPageActivity class failed");
                    }
                    SLog.d(TAG, "doJumpNormalLandingPage, landingPageAcvityClass: " + landingPageAcvityClass);
                    if (landingPageAcvityClass != null) {
                        Intent lpIntent = new Intent(AdCanvasActivity.this, landingPageAcvityClass);
                        lpIntent.putExtra("landing_page_oid", oid);
                        lpIntent.putExtra("landing_page_player", true);
                        lpIntent.putExtra("AD_LANDING_PAGE_URL", url);
                        // NEW_TASK is added to the landing-page intent before it is started.
                        lpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            AdCanvasActivity.this.startActivity(lpIntent);
                        } catch (Throwable throwable) {
                            SLog.e(TAG, "doJumpNormalLandingPage, startActivity error.", throwable);
                        }
                        isJumpSuccess = true;
                    }
                }
                return isJumpSuccess;
            }

            @Override
            public void doClose() {
                SLog.d(TAG, "doClose");
                // Finishing leads to onDestroy, where the wrapper's report is guarded so that it
                // is sent only once.
                AdCanvasActivity.this.finish();
            }

            @Override
            public void doShare(String title, String content, String shareUrl, String imageUrl) {
                SLog.d(TAG, "doShare");
            }
        });
        // Must come after all the setters, because it copies oid, soid and adtype into the
        // statistics and builds the view from the URL and flags.
        canvasViewWrapper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canvasViewWrapper != null) {
            canvasViewWrapper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (canvasViewWrapper != null) {
            canvasViewWrapper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The wrapper's onDestroy sends its pending report before it releases the view.
        super.onDestroy();
        if (canvasViewWrapper != null) {
            canvasViewWrapper.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (canvasViewWrapper != null) {
            canvasViewWrapper.onSaveInstanceState(outState);
        }
    }

}

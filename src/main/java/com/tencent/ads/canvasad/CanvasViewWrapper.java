/*
 * Hosts an LNView inside an activity and collects canvas statistics in an AdCanvasMonitor:
 * farthest scroll height, first-page load time, stay time, orientation and per-video progress. The
 * setters must run before onCreate, which copies the ids into the monitor, builds the view, sets
 * it as content and starts the timer. View events arrive through three listener fields. Reaching
 * the bottom and successful button jumps become action pings through CanvasViewListener. The
 * statistics are posted as JSON once, either when the close button is pressed or in onDestroy,
 * whichever comes first.
 */
package com.tencent.ads.canvasad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.adcore.report.AdCoreReportEvent;
import com.tencent.adcore.report.AdCoreReporter;
import com.tencent.adcore.utility.SLog;
import com.tencent.ads.canvasad.service.AdCanvasConfig;
import com.tencent.ads.legonative.ILNView;
import com.tencent.ads.legonative.LNView;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;
import com.tencent.ads.legonative.widget.LNVideoView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CanvasViewWrapper {

    private static final String TAG = CanvasViewWrapper.class.getSimpleName();

    private String oid;
    private String soid;
    private String adtype;

    /**
     * onCreate overwrites this from saved state or the intent, and each page-load callback
     * refreshes it from the view.
     */
    private boolean isVertical;
    private String url;
    private boolean isVideoDefaultMute;
    private boolean isTitleShareVisable;

    /**
     * Set in onCreate; both the stay duration and the load duration are measured from it.
     */
    private long startTime;

    private LNView lnView;
    private AdCanvasMonitor canvasStat = new AdCanvasMonitor();
    /**
     * Keyed by videoId; the items are added to the monitor only at report time.
     */
    private Map<String, AdCanvasMonitor.VideoItem> videoItemMap = new HashMap<String, AdCanvasMonitor.VideoItem>();

    /**
     * Makes the scroll-to-bottom ping fire at most once per wrapper.
     */
    private boolean isPingedScrollToBottom;
    private CanvasViewListener listener;
    /**
     * Set to null in onDestroy.
     */
    private Activity host;

    public CanvasViewWrapper(Activity host) {
        this.host = host;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setSoid(String soid) {
        this.soid = soid;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoDefaultMute(boolean videoDefaultMute) {
        isVideoDefaultMute = videoDefaultMute;
    }

    /**
     * Goes straight to the monitor, so it can be called before onCreate.
     */
    public void setUserData(String userData) {
        canvasStat.setData(userData);
    }

    public void setTitleShareVisable(boolean titleShareVisable) {
        isTitleShareVisable = titleShareVisable;
    }

    public void setListener(CanvasViewListener listener) {
        this.listener = listener;
    }

    /**
     * A load duration of -1 stays in the report until the first page finishes loading. The view
     * height starts at the device height, so scrolling can only raise it.
     */
    public void onCreate(Bundle savedInstanceState) {
        canvasStat.setOid(oid);
        canvasStat.setSoid(soid);
        canvasStat.setAdtype(adtype);
        canvasStat.setViewHeight(Utils.deviceHeight());
        canvasStat.setLoadDuration(-1);

        // Saved state takes precedence on recreation; either way, a value passed to setVertical is
        // replaced here.
        if (savedInstanceState != null) {
            isVertical = savedInstanceState.getBoolean("isVertical");
        } else {
            isVertical = host.getIntent().getBooleanExtra("isVertical", true);
        }
        // The monitor stores 0 for vertical and 1 for landscape.
        canvasStat.setIsLandScape(isVertical ? 0 : 1);

        lnView = new LNView(host);
        lnView.setIsVideoDefaultMute(isVideoDefaultMute);
        lnView.setTitleShareVisable(isTitleShareVisable);
        lnView.setOnTitleClickListener(titleClickListener);
        lnView.setOnPagerStateChangedListener(pagerStateChangedListener);
        lnView.setOnVideoStateChangedListener(videoStateChangedListener);
        lnView.setJsonUrl(url, isVertical);
        host.setContentView(lnView);
        // The timer starts after the view becomes the content, just before the view is told the
        // activity was created.
        startTime = System.currentTimeMillis();
        lnView.notifyActivityCreate();
    }

    public void onSaveInstanceState(Bundle outState) {
        SLog.d(TAG, "onSaveInstanceState");
        outState.putBoolean("isVertical", isVertical);
    }

    public void onResume() {
        SLog.d(TAG, "onResume");
        lnView.notifyActivityResume();
    }

    public void onPause() {
        SLog.d(TAG, "onPause");
        lnView.notifyActivityPause();
    }

    public void onDestroy() {
        SLog.d(TAG, "onDestroy");
        // Reports first, so the statistics are sent before the view is torn down and host is
        // cleared.
        handlerReportBeforeClose();
        lnView.notifyActivityDestroy();
        host = null;
    }

    private void handlerReportBeforeClose() {
        Log.d(TAG, "handlerDp3DataBeforeClose");
        // For example, startTime 10000 and a current time of 25000 give a stay of 15000 ms.
        long stayDuration = System.currentTimeMillis() - startTime;
        canvasStat.setStayDuration(stayDuration);
        // Runs on every call, but a second call (close button, then onDestroy) sends nothing
        // because of the guard below.
        for (AdCanvasMonitor.VideoItem videoStat : videoItemMap.values()) {
            canvasStat.addVideoItem(videoStat);
        }
        // Only the first caller sees the previous flag as false and posts; every later call skips
        // the post.
        if (!canvasStat.getAndSetIsReport(true)) {// 保证只上报一次即可
            JSONObject jsonObject = canvasStat.toJsonObject();
            if (jsonObject != null) {
                String postUrl = AdCanvasConfig.getInstance().getInstantMonitorUrl();
                AdCoreReportEvent event = new AdCoreReportEvent(postUrl);
                // The JSON goes as the request body to the instant monitor URL.
                event.body = jsonObject.toString();
                AdCoreReporter.getInstance().reportEventNow(event);
            }
        }
    }

    private ILNView.OnPagerStateChangedListener pagerStateChangedListener = new ILNView.OnPagerStateChangedListener() {
        @Override
        public void onPagerScrolling(int scrollYDistance) {
            // Farthest extent reached along the scroll axis; for example, a vertical screen of
            // height 1920 scrolled by 3000 gives 4920, which is kept only if it beats the stored
            // maximum.
            int height = (isVertical ? Utils.deviceHeight() : Utils.deviceWidth()) + scrollYDistance;
            if (height > canvasStat.getViewHeight()) {
                canvasStat.setViewHeight(height);
            }
        }

        @Override
        public void onPagerScrollToBottom() {
            if (!isPingedScrollToBottom) {
                if (listener != null) {
                    listener.doMindPing(ACTID_TYPE_CANVAS_SCROLL_TO_BOTTOM);
                }
                isPingedScrollToBottom = true;
            }
        }

        @Override
        public void onPagerPageLoadFinish(int pos, long loadTime) {
            Log.d(TAG, "onPagerPageLoadFinish -> index:" + pos + ", cost:" + loadTime + "ms");
            // Only page 0 with a positive load time counts, and the duration is measured from
            // startTime, not taken from loadTime; for example, startTime 1000 and now 1800 record
            // 800.
            if (pos == 0 && loadTime > 0) {
                canvasStat.setLoadDuration(System.currentTimeMillis() - startTime);
            }
            // Keeps the field in step with the view, so onSaveInstanceState saves the orientation
            // actually in use.
            isVertical = lnView.isVertical();
        }

        @Override
        public void onPagerButtonClick(String url) {
            if (!TextUtils.isEmpty(url) && listener != null) {
                // The click ping is sent only when the listener reports a successful jump.
                if (listener.doJumpNormalLandingPage(url)) {
                    listener.doMindPing(ACTID_TYPE_CANVAS_CLICK_URL);
                }
            }
        }
    };

    private ILNView.OnTitleClickListener titleClickListener = new ILNView.OnTitleClickListener() {
        @Override
        public void onTitleCloseClick() {
            Log.d(TAG, "onTitleCloseClick");
            // Reporting here means the later onDestroy call finds the guard already set.
            handlerReportBeforeClose();
            if (listener != null) {
                listener.doClose();
            }
        }

        @Override
        public void onTitleShareClick(String title, String content, String shareUrl, String imageUrl) {
            Log.d(TAG, "onTitleShareClick");
            // Title, image URL and share URL are required; content may be empty.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(shareUrl)) {
                // A null result from appendShareUrl suppresses the share.
                String shareTargetUrl = appendShareUrl(shareUrl);
                if (!TextUtils.isEmpty(shareTargetUrl) && listener != null) {
                    listener.doShare(title, content, shareTargetUrl, imageUrl);
                }
            }
        }
    };

    private ILNView.OnVideoStateChangedListener videoStateChangedListener = new ILNView.OnVideoStateChangedListener() {
        @Override
        public void onVideoInit(LNVideoView.VideoInfo videoInfo) {
            // All five video events feed the same merge step, so any event can update a video's
            // entry.
            handlerVideoInfo(videoInfo);
        }

        @Override
        public void onVideoPlaying(LNVideoView.VideoInfo videoInfo) {
            handlerVideoInfo(videoInfo);
        }

        @Override
        public void onVideoPause(LNVideoView.VideoInfo videoInfo) {
            handlerVideoInfo(videoInfo);
        }

        @Override
        public void onVideoComplete(LNVideoView.VideoInfo videoInfo) {
            handlerVideoInfo(videoInfo);
        }

        @Override
        public void onVideoPositionUpdate(LNVideoView.VideoInfo videoInfo) {
            handlerVideoInfo(videoInfo);
        }
    };

    private String appendShareUrl(String url) {
        String shareUrl = null;
        try {
            StringBuilder builder = new StringBuilder(url);
            if (!url.contains("?")) {
                builder.append("?");
            }
            builder.append("&chid=").append("0");
            builder.append("&oid=").append(encode(oid));
            builder.append("&soid=").append(encode(soid));
            builder.append("&adtype=").append(encode(adtype));
            shareUrl = builder.toString();
        } catch (Throwable throwable) {
        }
        return shareUrl;
    }

    private String encode(String str) throws Throwable {
        // Encodes as UTF-8 and declares Throwable so that callers catch every failure.
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * Events that are not VideoInfo, or that have an empty videoId, are ignored. Type "short" maps
     * to 0 and any other non-empty type maps to 1; an empty type keeps the previous value.
     */
    private void handlerVideoInfo(Object object) {
        if (object instanceof LNVideoView.VideoInfo) {
            LNVideoView.VideoInfo videoInfo = (LNVideoView.VideoInfo) object;
            SLog.d(TAG, "handlerVideoInfo -> videoId:" + videoInfo.videoId + ", videoType:" + videoInfo.videoType + ", currentPosition:" + videoInfo.currentPosition + "， videoUrl:" + videoInfo.videoUrl);
            if (!TextUtils.isEmpty(videoInfo.videoId)) {
                AdCanvasMonitor.VideoItem videoItem = videoItemMap.get(videoInfo.videoId);
                if (videoItem == null) {
                    videoItem = new AdCanvasMonitor.VideoItem();
                    videoItemMap.put(videoInfo.videoId, videoItem);
                }
                videoItem.setVideoId(videoInfo.videoId);
                String videoType = videoInfo.videoType;
                if (!TextUtils.isEmpty(videoType)) {
                    videoItem.setVideoType("short".equals(videoType) ? 0 : 1);
                }
                int currentPosition = videoInfo.currentPosition;
                // The viewed maximum only grows: positions 5000 and then 3000 after a seek leave
                // 5000.
                if (currentPosition > videoItem.getVideoMaxViewed()) {
                    videoItem.setVideoMaxViewed(currentPosition);
                }
                // Duration and load are simply overwritten by the latest event.
                videoItem.setVideoDuration(videoInfo.videoDuration);
                videoItem.setVideoLoad(videoInfo.videoLoad);
            }
        }
    }

    /**
     * The boolean from doJumpNormalLandingPage decides whether the click ping follows.
     */
    public interface CanvasViewListener {
        void doMindPing(String actionId);

        void doMonitorPing(String postBody);

        boolean doJumpNormalLandingPage(String url);

        void doClose();

        void doShare(String title, String content, String shareUrl, String imageUrl);
    }

    /**
     * Action ids passed to doMindPing and sent as they are.
     */
    public final static String ACTID_TYPE_CANVAS_SCROLL_TO_BOTTOM = "1000001";// 画布广告页面滚动到底部的actId
    public final static String ACTID_TYPE_CANVAS_CLICK_URL = "1000002";// 画布广告页面点击链接按钮urlId

}

/*
 * Shows a canvas ad in two steps: setJsonUrl stores where its JSON is, then notifyActivityCreate
 * fetches it on a worker thread. Back on the main thread, it reads the title and share data, and
 * LNRenderer builds the widget tree into the content frame. The EventController made here is
 * shared by every widget the renderer builds, so resume, pause and network notices posted through
 * it reach them all. Events that no widget keeps come back to onEvent, which turns them into the
 * host's pager and video callbacks.
 */
package com.tencent.ads.legonative;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;
import com.tencent.ads.legonative.widget.LNVideoView;
import com.tencent.tads.utility.AdHttpUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * A canvas ad's view: a title bar (close, and share when wanted) over the canvas that its JSON
 * describes ({title, vertical, share: {title, content, url, image}, root: a widget description}),
 * fetched from the JSON's URL and built by LNRenderer. It hands the host's screen states on to the
 * widgets as events and tells the host its pages', buttons' and videos' events (ILNView).
 */
public class LNView extends HookFrameLayout implements ILNView, EventController.Listener {
    private static final String TAG = "LNView";

    /**
     * Main-thread handler: the fetch thread posts through it so the views are only touched on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This view is the controller's listener, so an event that no widget keeps ends up in onEvent.
     */
    private final EventController controller = new EventController(this);
    private final FrameLayout content;
    private final TextView titleView;
    private final TextView shareButton;
    /**
     * notifyActivityCreate reads this when it starts, so changing it later does not affect a fetch
     * already under way.
     */
    private String jsonUrl;
    /**
     * This is the default orientation, replaced by setJsonUrl and then by the JSON's "vertical"
     * key when it has one.
     */
    private boolean vertical = true;
    /**
     * notifyActivityDestroy sets this, and the posted step of a finished fetch checks it before
     * showing anything.
     */
    private boolean destroyed;
    /**
     * This is read only when the JSON is shown, so it must be set before the fetch completes to
     * take effect.
     */
    private boolean titleShareVisible;
    /**
     * This holds the JSON's "share" object; it is null until show runs or when the JSON has none,
     * and then a share click does nothing.
     */
    private JSONObject share;
    private OnTitleClickListener titleClickListener;
    private OnPagerStateChangedListener pagerStateChangedListener;
    private OnVideoStateChangedListener videoStateChangedListener;

    public LNView(Context context) {
        super(context);
        // The ad SDK's shared context is set here when missing; ResourceLoader uses it to find the
        // video cache directory.
        if (AdCoreUtils.CONTEXT == null) {
            AdCoreUtils.init(context);
        }
        setBackgroundColor(Color.WHITE);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(0xFFEEEEEE);
        TextView close = button(context, "Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    titleClickListener.onTitleCloseClick();
                }
            }
        });
        titleBar.addView(close);
        titleView = button(context, "");
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        // Zero width with weight 1 lets the title take the space left between the close and share
        // buttons.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        shareButton = button(context, "Share");
        // The share button stays hidden until show finds both a share object and
        // titleShareVisible.
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null && share != null) {
                    titleClickListener.onTitleShareClick(share.optString("title"), share.optString("content"),
                            share.optString("url"), share.optString("image"));
                }
            }
        });
        titleBar.addView(shareButton);
        column.addView(titleBar);
        content = new FrameLayout(context);
        // Zero height with weight 1 makes the content fill whatever height the title bar leaves.
        column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(column);
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xFF1E6FD9);
        // The 12 dp are scaled by the device density, e.g. 36 px at density 3.
        int pad = (int) Utils.dpToPx(12);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    public void setIsVideoDefaultMute(boolean mute) {
        // This is a global setting, so it changes the default for every canvas, not only this one.
        LNManager.setVideoDefaultMute(mute);
    }

    public void setTitleShareVisable(boolean visible) {
        titleShareVisible = visible;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        titleClickListener = listener;
    }

    public void setOnPagerStateChangedListener(OnPagerStateChangedListener listener) {
        pagerStateChangedListener = listener;
    }

    public void setOnVideoStateChangedListener(OnVideoStateChangedListener listener) {
        videoStateChangedListener = listener;
    }

    /** The canvas's JSON and the orientation to show it in until the JSON names its own. */
    public void setJsonUrl(String url, boolean isVertical) {
        jsonUrl = url;
        vertical = isVertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    /** Fetches the canvas's JSON and builds the canvas from it. */
    public void notifyActivityCreate() {
        // The URL is copied into a final local, so the thread uses the URL current at this call;
        // setJsonUrl must come first.
        final String url = jsonUrl;
        new Thread("ln-canvas") {
            @Override
            public void run() {
                String json = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        json = AdHttpUtils.readInputStreamAsString(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    // A failed fetch leaves json null, so the posted step shows nothing and the
                    // canvas stays empty below its title bar.
                    Log.w(TAG, "canvas " + url + " not loaded: " + e);
                }
                final String loaded = json;
                // Parsing and building happen on the main thread because they create and attach
                // views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips a fetch that returns after notifyActivityDestroy.
                        if (loaded != null && !destroyed) {
                            show(loaded);
                        }
                    }
                });
            }
        }.start();
    }

    private void show(String json) {
        try {
            JSONObject canvas = new JSONObject(json);
            // Falls back to the current orientation: setJsonUrl(url, false) with no "vertical" key
            // keeps it false.
            vertical = canvas.optBoolean("vertical", vertical);
            titleView.setText(canvas.optString("title"));
            share = canvas.optJSONObject("share");
            shareButton.setVisibility(titleShareVisible && share != null ? View.VISIBLE : View.GONE);
            // The renderer binds each widget it builds to this controller, so all of them are
            // registered before the network event below is posted.
            LNWidget root = new LNRenderer(getContext(), controller, vertical).renderWidget(canvas.optJSONObject("root"), null);
            if (root != null) {
                content.addView((View) root);
            }
            // Event 10005 tells the widgets the network type, as "wifi" or "mobile".
            controller.postEvent(EventMessage.makeEvent(10005, Utils.isWifiConnected(getContext()) ? "wifi" : "mobile"));
        } catch (Exception e) {
            // Bad JSON or a failed build is logged; whatever was already set before the failure,
            // such as the title, stays.
            Log.e(TAG, "canvas not shown", e);
        }
    }

    public void notifyActivityResume() {
        // Event 20002 tells every bound widget that the screen has resumed.
        controller.postEvent(EventMessage.makeEvent(20002));
    }

    public void notifyActivityPause() {
        controller.postEvent(EventMessage.makeEvent(20001));
    }

    /** Takes the canvas down: its widgets let go of their players and loads. */
    public void notifyActivityDestroy() {
        destroyed = true;
        // Detaching the widget tree ends the canvas on screen, and a fetch still running will see
        // destroyed and skip show.
        content.removeAllViews();
    }

    @Override
    public void onEvent(EventMessage event) {
        // One event can reach both listeners: the pager switch matches on the id alone, while the
        // video switch also needs a VideoInfo message.
        Object message = event.getMessage();
        if (pagerStateChangedListener != null) {
            switch (event.getId()) {
                case 30001:
                    // Event 30001 carries the scroll distance as an Integer message.
                    pagerStateChangedListener.onPagerScrolling((Integer) message);
                    break;
                case 30003:
                    pagerStateChangedListener.onPagerScrollToBottom();
                    break;
                case 30004:
                    // Event 30004 carries the page index and its load cost as named values; the
                    // cost is read as any Number and widened to long.
                    pagerStateChangedListener.onPagerPageLoadFinish((Integer) event.getOtherMessage("pageIndex"),
                            ((Number) event.getOtherMessage("cost")).longValue());
                    break;
                case 20010:
                    // Event 20010 carries the URL that the click opens.
                    pagerStateChangedListener.onPagerButtonClick((String) message);
                    break;
                default:
                    break;
            }
        }
        // Video ids 30010 to 30014 are passed on only when the message is a VideoInfo.
        if (videoStateChangedListener != null && message instanceof LNVideoView.VideoInfo) {
            LNVideoView.VideoInfo video = (LNVideoView.VideoInfo) message;
            switch (event.getId()) {
                case 30010:
                    videoStateChangedListener.onVideoInit(video);
                    break;
                case 30011:
                    videoStateChangedListener.onVideoPlaying(video);
                    break;
                case 30012:
                    videoStateChangedListener.onVideoPause(video);
                    break;
                case 30013:
                    videoStateChangedListener.onVideoComplete(video);
                    break;
                case 30014:
                    videoStateChangedListener.onVideoPositionUpdate(video);
                    break;
                default:
                    break;
            }
        }
    }
}

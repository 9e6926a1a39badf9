/*
 * Shows a gyroscope-driven panoramic image loaded from a URL, with a large centred spinner while
 * the load is pending. The gyroscope observer is registered only while the view is attached to a
 * window, and detaching also aborts the pending load for the current URL. On a finished load it
 * posts event 31000 with itself as the message, and on failure 31001. LNPageView turns these
 * events into page load timings.
 */
package com.tencent.ads.legonative.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.tencent.ads.legonative.LNProperty;
import com.tencent.ads.legonative.LNRenderer;
import com.tencent.ads.legonative.LNWidget;
import com.tencent.ads.legonative.event.EventController;
import com.tencent.ads.legonative.event.EventMessage;
import com.tencent.ads.legonative.loader.ResourceLoader;
import com.tencent.ads.legonative.utils.Log;
import com.tencent.ads.legonative.utils.Utils;
import com.tencent.ads.legonative.widget.views.GyroscopeObserver;
import com.tencent.ads.legonative.widget.views.PanoramaImageView;

import java.util.Iterator;
import java.util.List;

/**
 * 全景 Layout
 */
public class LNPanoramaView extends HookFrameLayout implements LNWidget, ResourceLoader.LoadListener {

    private static final String TAG = LNPanoramaView.class.getSimpleName();

    private String widgetId;
    private int width;
    private int height;

    private PanoramaImageView panoramaImageView;
    private ProgressBar centerProgressBar;

    private GyroscopeObserver gyroscopeObserver;

    private String url;

    public LNPanoramaView(Context context) {
        super(context);

        widgetId = Utils.makeWidgetId(this);

        // The image view is added first, so the spinner added later draws above it.
        panoramaImageView = new PanoramaImageView(getContext());
        addView(panoramaImageView);
        gyroscopeObserver = new GyroscopeObserver();
        panoramaImageView.setGyroscopeObserver(gyroscopeObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sensor listening is tied to window attachment and paired with unregister in
        // onDetachedFromWindow, so the gyroscope is only observed while the view can be seen.
        gyroscopeObserver.register(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        gyroscopeObserver.unregister();
        // Cancels the load for the URL last set, identified by this listener.
        ResourceLoader.getInstance().abortLoad(url, this);
        super.onDetachedFromWindow();
    }

    @Override
    public void applyProperties(List<LNProperty> properties) {
        LNProperty property;
        for (Iterator<LNProperty> iterator = properties.iterator(); iterator.hasNext(); ) {
            property = iterator.next();
            if ("imgUrl".equals(property.getName())) {
                // Each "imgUrl" entry starts its own load; because setImageUrl overwrites url,
                // only the last one's result is shown.
                setImageUrl(property.getValueString());
            }
        }
    }

    @Override
    public void applyRenderer(LNRenderer renderer) {

    }

    @Override
    public boolean interceptProperty(String propertyName) {
        return false;
    }

    @Override
    public boolean onEvent(EventMessage eventMessage) {
        return false;
    }

    public void setImageUrl(String url) {
        // Stored before the load starts so that onLoadFinish can recognise results for this URL
        // and drop ones for any earlier URL.
        this.url = url;
        ResourceLoader.getInstance().loadImage(url, this);

        showCenterProgressBar();
    }

    private void showCenterProgressBar() {
        if (centerProgressBar == null) {
            // Created lazily as a 60 dp square centred in the frame, then only toggled between
            // VISIBLE and GONE.
            centerProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
            int size = (int) Utils.dpToPx(60);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.CENTER;
            centerProgressBar.setLayoutParams(layoutParams);
            addView(centerProgressBar);
        }
        centerProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideCenterProgressBar() {
        if (centerProgressBar != null) {
            centerProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getWidgetWidth() {
        return width == 0 ? Utils.deviceWidth() : width;
    }

    @Override
    public int getWidgetHeight() {
        return height == 0 ? Utils.deviceHeight() : height;
    }

    @Override
    public void setWidgetWidth(int width) {
        this.width = width;
    }

    @Override
    public void setWidgetHeight(int height) {
        this.height = height;
    }

    @Override
    public String getWidgetId() {
        return widgetId;
    }

    @Override
    public void onLoadStart(String url) {
        Log.d(TAG, "onLoadStart:" + url);
    }

    @Override
    public void onLoadFinish(String url, Object obj) {
        Log.d(TAG, "onLoadFinish:" + url);
        // Results for a URL other than the current one are dropped. When no URL has been set, any
        // result is accepted.
        if (this.url != null && !this.url.equals(url)) {
            return;
        }
        hideCenterProgressBar();

        // A result that is not a Bitmap still hides the spinner and posts the finish event; it
        // just leaves the image unchanged.
        if (obj instanceof Bitmap) {
            panoramaImageView.setImageBitmap((Bitmap) obj);
        }

        //post event
        EventController.find(this).postEvent(EventMessage.makeEvent(31000, this));
    }

    @Override
    public void onLoadFailed(String url, String reason) {
        Log.w(TAG, "onLoadFailed:" + url);
        // Unlike onLoadFinish, failures are not filtered by URL.
        hideCenterProgressBar();

        //post event
        EventController.find(this).postEvent(EventMessage.makeEvent(31001, this));
    }
}

/*
 * A FixedWebView that clips its drawing to a rounded rectangle once a positive radius is set.
 * Before loading, it turns an address without a scheme into one under AppConfig3.SERVER_ROOT.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.qq.reader.appconfig.AppConfig3;

/**
 * A web view with round corners, for pop-ups.
 */
public class RoundWebView extends FixedWebView {
    private float radius;
    private final Path clip = new Path();

    public RoundWebView(Context context) {
        super(context);
    }

    public RoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Loads a page; an address without a scheme is one of the app's server.
     */
    public void loadPage(String url) {
        // A leading slash is dropped before joining, so "/a.html" and "a.html" both become
        // SERVER_ROOT + "a.html"; a null url goes to loadUrl unchanged.
        if (url != null && !url.contains("://")) {
            url = AppConfig3.SERVER_ROOT + (url.startsWith("/") ? url.substring(1) : url);
        }
        loadUrl(url);
    }

    public void runJs(String script) {
        // The script goes to loadUrl as it is, so it runs as code only if it already starts with
        // the javascript: scheme.
        loadUrl(script);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            clip.reset();
            // The rectangle is offset by the scroll position because a scrolled web view draws in
            // scrolled canvas coordinates; without the offset the rounded clip would move off the
            // visible area.
            clip.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()),
                    radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}

/*
 * Draws an optional view over reader pages and decides when that view is visible. A page stack
 * update scans the page's lines with acceptsPage, records in hasContent whether any line matched,
 * and passes the first match to onPageBound. refreshVisibility then makes the view visible only
 * when there is content and neither the menu flag nor the popup flag is set. hide and show pause
 * and resume this logic. The base acceptsPage rejects every mode, so a subclass must supply
 * pageView and override acceptsPage before anything appears.
 */
package com.qq.reader.module.readpage.readerui.layer.overlay;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import com.qq.reader.module.readpage.ReaderThemeView;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.turnpage.PageTurnListener;
import com.qq.reader.readengine.turnpage.TurnPageHost;

/**
 * Base overlay layer: its view is shown only while the page holds a line it accepts and
 * neither menu nor popup is up.
 */
public class PageLayer implements ReaderThemeView, TurnPageHost.Listener, PageTurnListener {
    protected View pageView;
    protected Callback2 callback;

    protected boolean hasContent = false;
    protected boolean menuShown = false;
    protected boolean popupShown = false;
    /**
     * Written by hide and show and read by onPageStackUpdated; while it is true, stack updates
     * still record content but leave the view invisible.
     */
    private volatile boolean paused = false;
    private Handler handler;
    private Activity activity;

    /**
     * Setting the flag hides the view at once. Clearing it changes nothing on screen until the
     * next refreshVisibility, which comes from show, a popup closing or a stack update.
     */
    public void setMenuShown(boolean menuShown) {
        this.menuShown = menuShown;
        if (this.menuShown) {
            setViewVisibility(View.INVISIBLE);
        }
    }

    public void setPopupShown(boolean popupShown) {
        this.popupShown = popupShown;
        if (this.popupShown) {
            setViewVisibility(View.INVISIBLE);
        } else {
            refreshVisibility();
        }
    }

    public View getView() {
        return pageView;
    }

    /**
     * Returns false only when there is no view. It still returns true when the line's mode is
     * rejected and nothing is drawn. line must be non-null.
     */
    public boolean draw(Canvas canvas, PageLine line, IBook bookAccessor) {
        if (pageView == null) {
            return false;
        }

        if (acceptsPage(line.getMode())) {
            drawView(canvas);
            drawOverlay(canvas);
        }

        return true;
    }

    protected void drawView(Canvas canvas) {
        pageView.draw(canvas);
    }

    protected void drawOverlay(Canvas canvas) {
    }

    private void setViewVisibility(int visibility) {
        if (pageView != null) {
            pageView.setVisibility(visibility);
        }
    }

    @Override
    public void hide() {
        setViewVisibility(View.INVISIBLE);
        paused = true;
    }

    @Override
    public void show() {
        refreshVisibility();
        paused = false;
    }

    public void refreshVisibility() {
        if (!hasContent || menuShown || popupShown) {
            setViewVisibility(View.INVISIBLE);
        } else {
            setViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStackUpdated(TextPage page) {
        // determine if stack has content
        hasContent = false;
        // Stops at the first accepted line, so onPageBound runs at most once per update. With
        // modes rejected, accepted, accepted it binds holder 1 only, and a page with no lines
        // leaves hasContent false.
        for (int i = 0; i < page.getPageCount(); i++) {
            final LineHolder holder = page.getPageHolder(i);
            final PageLine line = holder.getLine();
            final int mode = line.getMode();
            if (acceptsPage(mode)) {
                hasContent = true;
                onPageBound(page, holder);
                break;
            } else {
                hasContent = false;
            }
        }

        // Skipping this while paused keeps the view hidden after hide; show recomputes visibility
        // later.
        if (!paused) {
            refreshVisibility();
        }
    }

    @Override
    public void onStackChanged(TextPage page) {
        // intentionally empty
    }

    @Override
    public void onModeChanged(boolean modeUpdated) {
        // intentionally empty
    }

    @Override
    public void setTextColor(int color) {
        // intentionally empty
    }

    @Override
    public void setBackgroundColor(int color) {
        // intentionally empty
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // intentionally empty
    }

    @Override
    public void setTitleColor(int color) {
        // intentionally empty
    }

    @Override
    public void setPageHeaderColor(int color) {
        // intentionally empty
    }

    protected boolean acceptsPage(int mode) {
        return false;
    }

    protected void onPageBound(TextPage page, LineHolder holder) {
        // intentionally empty; for subclasses to override
    }


    public interface Callback2 {
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public Handler getHandler2() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean handleLayerMessage(Message msg) {
        return false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void release() {
    }

    /**
     * mutate gives the wrapped drawable its own state, so the tint does not spread to other
     * drawables loaded from the same resource.
     */
    protected Drawable tintDrawable(Drawable drawable, final ColorStateList colors) {
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    /**
     * Does nothing until setHandler has supplied a handler. Removing pending messages with this
     * code before posting means that several calls made before the handler runs leave a single
     * queued message.
     */
    protected void requestRedraw() {
        final Handler handler = getHandler2();
        if (handler != null) {
            handler.removeMessages(1249);
            handler.sendEmptyMessageDelayed(1249, 0);
        }
    }
}

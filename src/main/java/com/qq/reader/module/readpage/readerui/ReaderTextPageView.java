package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.module.readpage.TtsHighlighter;
import com.qq.reader.module.readpage.business.paypage.PayPagePresenter;
import com.qq.reader.readengine.interaction.TapZone;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.qq.reader.readengine.page.PageCache;

/**
 * The reading page on screen: it shows the current page as the page cache drew it, and a tap in
 * the right or bottom part turns to the next page, in the left or top part to the previous one.
 * A tap in the centre is left to the screen (its menu). A tap on a link or an image of the page
 * goes to the page's drawer first.
 */
public class ReaderTextPageView extends View {
    /** What floats over the page: 0 nothing, 2 a paragraph's comments. */
    public static int popupState = 0;
    private final BaseReadEngine engine;
    private final PageCache pageCache;
    /** The page last drawn; dropped when the page turns or is laid out anew. */
    public Bitmap cachedPage;
    private TtsHighlighter highlighter;

    public ReaderTextPageView(Context context, BaseReadEngine engine, PageCache pageCache) {
        super(context);
        this.engine = engine;
        this.pageCache = pageCache;
        setClickable(true);
    }

    public BasePageDrawer getPagePaint() {
        return this.pageCache.getRenderer();
    }

    public PageCache getPageCache() {
        return this.pageCache;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.cachedPage == null) {
            this.cachedPage = this.pageCache.getPage(PageIndex.current);
        }
        if (this.cachedPage != null) {
            canvas.drawBitmap(this.cachedPage, 0, 0, null);
        }
        if (this.highlighter != null) {
            this.highlighter.drawHighlight(canvas);
        }
    }

    /**
     * While reading aloud, the highlighter marks the spoken text and takes the taps (for its menu).
     */
    public void setTtsHighlighter(TtsHighlighter highlighter) {
        this.highlighter = highlighter;
    }

    /** Draws the pages anew after the book was laid out again. */
    public void refreshLayout() {
        this.pageCache.resetSlots();
        this.cachedPage = null;
        invalidate();
    }

    /** The page's size, for the drawer and the page cache. */
    public void setSize(int width, int height) {
        getPagePaint().setSize(width, height);
        this.pageCache.resize(width, height);
        refreshLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (popupState != 0) {
            return true;
        }
        if (this.highlighter != null) {
            // while reading aloud a touch is the highlighter's (it brings the read-aloud menu); the
            // pages follow the voice
            this.highlighter.handleTouch(event);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The pay page's button runs its state's step (the book id only matters to a whole book's buy).
            PayPagePresenter pay = this.engine.getPayState();
            if (pay.isPayPending() && pay.getView() != null && pay.getView().handleTouch(event) == 1001) {
                pay.onClick(0);
                return true;
            }
            // A link or an image on the page takes the tap first.
            if (getPagePaint().handleTouch((int) event.getX(), (int) event.getY())) {
                return true;
            }
            int zone = TapZone.computeZone(event.getX(), event.getY(), getWidth(), getHeight());
            if (zone == 0) {
                turn(this.engine.getPageState());
                return true;
            }
            if (zone == 1) {
                turn(this.engine.getChapterCount());
                return true;
            }
            return performClick();
        }
        return true;
    }

    /** The paragraph's comments were closed: the page takes the taps again. */
    public static void onPopupClosed() {
        resetSelection();
    }

    /** Nothing on the page stays chosen (after a comment was written or given up). */
    public static void resetSelection() {
        popupState = 0;
    }

    /** After a turn (0 within the laid-out pages, 1 into another block) the page is drawn anew. */
    private void turn(int result) {
        if (result == 0 || result == 1) {
            this.pageCache.evictPage(PageIndex.current);
            this.cachedPage = null;
            invalidate();
        }
    }
}

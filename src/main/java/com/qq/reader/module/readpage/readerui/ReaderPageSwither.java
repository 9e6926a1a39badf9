package com.qq.reader.module.readpage.readerui;

import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.view.ColorPickerView;

/**
 * Holds the reading screen's page view and the engine behind it: it lays the pages out anew and
 * keeps the view mode (how pages turn; 2 while reading aloud). A colour picked for the page
 * (ColorPickDialog) becomes its background.
 */
public class ReaderPageSwither implements ColorPickerView.OnColorChangeListener {
    private final ReaderTextPageView topPage;
    private final BaseReadEngine bookCore;
    private int viewMode;

    public ReaderPageSwither(ReaderTextPageView topPage, BaseReadEngine bookCore) {
        this.topPage = topPage;
        this.bookCore = bookCore;
    }

    public ReaderTextPageView getTopPage() {
        return topPage;
    }

    public BaseReadEngine getBookCore() {
        return bookCore;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Draws the pages anew, after delay milliseconds when delayed.
     */
    public void refreshPages(boolean delayed, int delay) {
        if (delayed) {
            topPage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    topPage.refreshLayout();
                }
            }, delay);
        } else {
            topPage.refreshLayout();
        }
    }

    @Override
    public void onColorChanged(int color) {
        bookCore.getDisplayInfo().setColor(color);
        refreshPages(false, 0);
    }
}

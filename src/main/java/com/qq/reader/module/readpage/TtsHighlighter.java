/*
 * Highlights the text being read aloud by text-to-speech on the reading page, and manages page
 * mode around a session. `start` stores a pending mode, marks the session active and switches the
 * page switcher to view mode 2. While active, `updateHighlight` maps each chunk's start and end
 * positions onto the current page's element areas and invalidates the page; `drawHighlight` then
 * paints that mark inside the page margins. `finish` clears the mark, restores the stored view
 * mode and hands back the pending mode, so updates arriving after it are ignored.
 */
package com.qq.reader.module.readpage;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.plugin.tts.model.TtsChunk;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.qq.reader.readengine.page.PageCache;
import com.qq.reader.readengine.textselect.MarkView;

import format.epub.view.TextElementArea;
import format.epub.view.ZLTextElementAreaArrayList;

public class TtsHighlighter {
    private ReaderPageActivity activity;
    private boolean active;
    private MarkView markView;
    private ReaderTextPageView pageView;
    /**
     * Mode passed to `start` and returned by `finish`; -1 stands for none, and `finish` also maps
     * 0 and 4 to -1.
     */
    private int pendingMode = -1;
    private PageCache textSelector;
    private String tag = TtsHighlighter.class.getName();

    public TtsHighlighter(ReaderPageActivity activity, ReaderTextPageView pageView, PageCache textSelector) {
        this.activity = activity;
        this.pageView = pageView;
        this.textSelector = textSelector;
        this.markView = new MarkView(this.activity, false, false, 0);
    }

    public boolean handleTouch(MotionEvent ev) {
        // While the TTS menu is showing, events are left unconsumed. Otherwise every event is
        // consumed, and a press (action 0, ACTION_DOWN) opens the menu.
        if (this.activity.getTtsMenu().isShowing()) {
            return false;
        }
        switch (ev.getAction()) {
            case 0:
                this.activity.getTtsMenu().showMenu();
                break;
        }
        return true;
    }

    public boolean consumesVolumeKey(int keyCode, KeyEvent event) {
        if (!this.active) {
            return false;
        }
        switch (keyCode) {
            // 24 and 25 are Android's volume up and down key codes, consumed only while a session
            // is active.
            case 24:
            case 25:
                return true;
            default:
                return false;
        }
    }

    public void start(int pendingMode) {
        this.pendingMode = pendingMode;
        this.active = true;
        restoreViewMode();
    }

    public int finish() {
        this.active = false;
        clearMark();
        refreshPage();
        // Pending modes 0 and 4 are reported as -1, so callers see no mode to switch to.
        if (this.pendingMode == 0 || this.pendingMode == 4) {
            this.pendingMode = -1;
        }
        return this.pendingMode;
    }

    public void updateHighlight(TtsChunk ttsChunk) {
        if (this.active) {
            highlightRange(ttsChunk);
            this.pageView.invalidate();
        }
    }

    public void resumeAt(TtsChunk ttsChunk) {
        try {
            if (ttsChunk != null) {
                // Only chunks flagged for sync re-position the book. Clearing the flag before
                // syncing makes repeated calls with the same chunk do nothing further.
                if (ttsChunk.needsSync()) {
                    clearMark();
                    ttsChunk.setNeedsSync(false);
                    this.activity.pageSwitcher.refreshPages(false, 500);
                    this.activity.pageSwitcher.getBookCore().syncWithTts(ttsChunk);
                }
            }
        } catch (Exception e) {
            // Failures while syncing are logged and swallowed, so playback continues even if the
            // page did not move.
            MonitorLog.log("TTS", "TTS BUG : " + e.toString());
        }
    }

    public void drawHighlight(Canvas canvas) {
        BasePageDrawer pagePaint = this.pageView.getPagePaint();
        // The mark is clipped to the text area: top margin down to page height minus bottom
        // margin, left margin across to page width minus right margin. The paint's descent is
        // passed for line placement.
        this.markView.drawMark(canvas, BasePageDrawer.getMarginTop2(), pagePaint.getPageHeight() - BasePageDrawer.getMarginBottom(), BasePageDrawer.getMarginLeft2(), pagePaint.getPageWidth() - BasePageDrawer.getMarginRight(), pagePaint.getPaint().descent());
    }

    private void restoreViewMode() {
        if (this.activity != null) {
            // Forces view mode 2 for the session unless the saved setting already is 2, then
            // re-lays out the top page.
            if (2 != AppConfig.ReadSettings.getViewMode(this.activity.getApplicationContext())) {
                this.activity.pageSwitcher.setViewMode(2);
            }
            this.activity.pageSwitcher.getTopPage().refreshLayout();
        }
    }

    private void refreshPage() {
        if (this.activity != null) {
            int viewMode = AppConfig.ReadSettings.getViewMode(this.activity.getApplicationContext());
            // Reapplies the saved view mode undone by the session, then drops the top page's
            // cached page and re-applies its current size.
            if (2 != viewMode) {
                this.activity.pageSwitcher.setViewMode(viewMode);
            }
            ReaderTextPageView topPage = this.activity.pageSwitcher.getTopPage();
            topPage.cachedPage = null;
            topPage.setSize(topPage.getWidth(), topPage.getHeight());
        }
    }

    // Marks the area from the first line at or after the chunk start up to the last line before the chunk end.
    private void highlightRange(TtsChunk ttsChunk) {
        TextPosition start = ttsChunk.getStartPosition();
        TextPosition end = ttsChunk.getEndPosition();
        ZLTextElementAreaArrayList currentAreas = this.textSelector.getCurrentAreas();
        float endX = 0.0f;
        float startY = 0.0f;
        float startX = 0.0f;
        float endY = 0.0f;
        if (currentAreas.size() > 0) {
            int i;
            TextElementArea area;
            for (i = 0; i < currentAreas.size(); i++) {
                area = currentAreas.get(i);
                // Areas are assumed ordered by position. The first one at or after the chunk start
                // fixes the mark's top-left corner.
                if (area.getElementPosition().compareWith(start) >= 0) {
                    startX = area.getLeft();
                    startY = area.getTop();
                    break;
                }
            }
            // Continues from the start index, so each area before the end extends the bottom-right
            // corner. With areas at positions 10–13, start 11 and end 13, the mark runs from area
            // 11's left/top to area 12's right/bottom.
            for (; i < currentAreas.size(); i++) {
                area = currentAreas.get(i);
                if (area.getElementPosition().compareWith(end) >= 0) {
                    break;
                }
                endX = area.getRight();
                endY = area.getBottom();
            }
            area = currentAreas.get(currentAreas.size() - 1);
        }
        // If the list is empty, or no area reaches the chunk start, all four coordinates stay
        // zero.
        this.markView.setMarkArea(startX, startY, endX, endY, currentAreas);
    }

    private void clearMark() {
        this.markView.clear();
        this.pageView.invalidate();
    }
}

/*
 * Base for page layout. Subclasses split a parsed book into pages and answer position, range and
 * progress queries, while this class keeps the read mode, a page counter, a current position and
 * the page-turn listeners. The read mode starts at -1, meaning none set yet, and BaseReadEngine
 * relies on that to skip its first relayout. Subclasses call notifyChapterStart and
 * notifyChapterEnd to push page stacks to every listener.
 */
package com.qq.reader.readengine.kernel;

import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.turnpage.PageTurnListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import format.epub.view.TextElementArea;

public abstract class LayoutEngine {

    private List<PageTurnListener> listeners;
    protected int readMode;
    protected PageCounter pageCounter;
    protected TextPosition currentPosition;

    public LayoutEngine() {
        this.pageCounter = new PageCounter();
        this.currentPosition = new TextPosition();
        this.readMode = -1;
        // Listeners are kept in the order they were added, duplicates included, and each
        // notification walks them in that order.
        this.listeners = new ArrayList();
    }

    public abstract void loadBook(BaseFileParser fileParser);

    public abstract int getPageCount();

    public abstract int getPageIndexAt(float offset);

    public abstract int getLineIndexAt(float offset);

    public boolean addListener(PageTurnListener listener) {
        return this.listeners.add(listener);
    }

    protected void notifyChapterStart(TextPage first) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((PageTurnListener) iterator.next()).onPageStackUpdated(first);
        }
    }

    protected void notifyChapterEnd(TextPage last) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            PageTurnListener listener =
                    (PageTurnListener) iterator.next();
            listener.onStackChanged(last);
        }
    }

    protected void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public int getReadMode() {
        return this.readMode;
    }

    /**
     * Empty at this level; subclasses may override it.
     */
    public void setDisplayMode(int mode) {
    }

    public abstract TextElementArea[] getPageLines(int pageIndex);

    public abstract int getPageIndex();

    public abstract TextPage getFirstPage();

    public abstract TextPage getLastPage();

    public abstract TextPosition findPageStart(TextPosition position);

    public abstract void refresh();

    public abstract TextPosition getStartPosition();

    public abstract TextPosition getEndPosition();

    public abstract String getRangeText(TextPosition start, TextPosition end);

    public abstract Double getProgress();

    public abstract TextPosition getPositionAt(double ratio);

    public abstract PageCounter getPageCounter();

    public abstract String getChapterTitle();

    public abstract boolean isLoaded();

    public abstract void updateLayout();

    public abstract boolean isAtEnd();

    // 0 if the position lies on this page, -1 if before it, 1 if after it
    protected int comparePosition(TextPosition pos) {
        TextPosition start = getStartPosition();
        TextPosition end = getEndPosition();
        // Start is inclusive and end exclusive. With start offset 100, end 200 and pos 200, the
        // end check gives 0 and the start check gives -1, so the result is 1. A position that
        // shares no validity bit with start and end also ends up as 1, since compareWith returns
        // -1 for both checks.
        if ((start.compareWith(pos) <= 0) && (end.compareWith(pos) > 0))
            return 0;
        if (start.compareWith(pos) > 0)
            return -1;
        return 1;
    }

    public abstract void clearCache();

    public abstract int getRangeLength(TextPosition start, TextPosition end);

    /**
     * Empty at this level; subclasses may override it to free what they hold.
     */
    public void release() {
    }
}

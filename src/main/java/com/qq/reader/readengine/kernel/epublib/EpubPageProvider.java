/*
 * Pages EPUB text for the reader in batches and serves either one page at a time or a scrolled
 * window of lines. A batch is every page laid out from one text model: pages is the current batch,
 * prevPages the batch before it, and pendingPages the batch after it, which preloadPages fills on
 * a background thread. Moving past either end of pages calls shiftForward or shiftBackward, which
 * rotate the three lists and lay out epubInput's current model instead when the wanted list is
 * empty. In readMode 2 currentPage is one entry of pages; otherwise the batch is spread into
 * pageBuffer, and currentPage is rebuilt from the lines that fill the view height, which
 * getLineIndexAt and getPageIndexAt then scroll. initLayout must run before any layout, since it
 * creates the painter the other steps call.
 */
package com.qq.reader.readengine.kernel.epublib;

import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.kernel.LayoutEngine;
import com.qq.reader.readengine.kernel.PageCounter;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.TextLocation;
import com.qq.reader.readengine.kernel.TextPosition;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.EpubUtils;
import format.epub.paint.EpubPaintContext;
import format.epub.paint.ZLPaintContext;
import format.epub.view.ParagraphElement;
import format.epub.view.ViewPosition;
import format.epub.view.LayoutCache;
import format.epub.view.LineInfo;
import format.epub.view.TextElementArea;
import format.epub.view.PageCursor;
import format.epub.view.TextPageLayout;
import format.epub.view.ViewPainter;
import format.epub.view.Paragraph;
import format.epub.view.TextWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EpubPageProvider extends LayoutEngine {
    /**
     * Position of currentPage within pages; clearCache resets it to 0, and getPageCount and
     * getPageIndex move it within 0..pages.size()-1 before switching batches.
     */
    private int pageIndex;
    private EpubEngine epubInput;
    /**
     * Batch of pages laid out from the text model now being read; seekToPosition, getPageCounter
     * and getLastOffset index into it.
     */
    private List<PageLayout> pages;
    /**
     * Page that was current before the latest getPageCount call; getDisplayPage returns it outside
     * readMode 1, and refresh clears it.
     */
    private PageLayout lastPage;
    private PageLayout currentPage;
    /**
     * Batch that came before pages, which shiftBackward restores instead of laying it out again.
     */
    private List<PageLayout> prevPages;
    /**
     * Guards pendingPages and pendingGeneration between the calling thread and the preload thread.
     */
    private Lock pagesLock;
    /**
     * Batch after pages, either preloaded or handed over by shiftBackward; shiftForward takes it
     * whenever it is not empty.
     */
    private List<PageLayout> pendingPages;
    private TextPageLayout pageView;
    private ViewPainter pageLayout;
    /**
     * Line window used outside readMode 2: it holds the batch's lines, and its first and last
     * indices mark what is on screen.
     */
    private PageWindow pageBuffer;
    // Raised under pagesLock whenever pendingPages is taken or reset, so an older preload adds nothing.
    private int pendingGeneration;

    public EpubPageProvider() {
        // Each list is wrapped so that single calls on it are synchronized, because the preload
        // thread adds to pendingPages while another thread may read it.
        this.prevPages = Collections.synchronizedList(new ArrayList<>());
        this.pages = Collections.synchronizedList(new ArrayList<>());
        this.pendingPages = Collections.synchronizedList(new ArrayList<>());
        this.pagesLock = new ReentrantLock();
        this.pageBuffer = new PageWindow();
        this.pageView = new TextPageLayout();
    }

    @Override
    public void loadBook(BaseFileParser input) {
        // A null parser leaves the previous book in place. Otherwise cached layout is dropped
        // before switching, and the parser must be an EpubEngine or the cast throws
        // ClassCastException.
        if (input != null) {
            LayoutCache.clear();
            this.epubInput = (EpubEngine)input;
        }

    }

    /**
     * Creates the painter that setViewSize, beginLayout, endLayout, updateLayout and layoutPages
     * call, so this must run first; the painter also becomes the page view's style context.
     */
    public void initLayout(ZLPaintContext paintData) {
        EpubPaintContext paintCotext = new EpubPaintContext(ReadEngine.getContext(), paintData.getWidth(), paintData.getHeight(), 0, paintData.getScreenWidth(), paintData.getScreenHeight(), paintData.getLeftMargin(), paintData.getRightMargin());
        this.pageLayout = new ViewPainter(paintCotext);
        this.pageView.setStyleContext(this.pageLayout);
    }

    public void setViewSize(int width, int height) {
        this.pageLayout.setViewSize(width, height);
    }

    public void beginLayout() {
        this.pageLayout.beginLayout();
    }

    public void endLayout() {
        this.pageLayout.endLayout();
    }

    @Override
    public synchronized void updateLayout() {
        // Nothing happens when no page is shown. Otherwise cached layout and painter state are
        // dropped, and the book is paginated again and reopened at the current page's start.
        if (this.currentPage != null) {
            LayoutCache.clear();
            this.pageLayout.reset();
            // The cursor reference is read before clearCache inside seekToPosition sets
            // currentPage to null, so it is still valid inside that call.
            this.seekToPosition(this.currentPage.getStartCursor());
        }

    }

    public boolean seekTo(TextLocation currentLocation, boolean fromStart) {
        // With fromStart false the location is ignored, and the last page of a freshly laid out
        // batch is opened.
        return fromStart ? this.seekToPosition(currentLocation) : this.loadDefaultPage();
    }

    private boolean loadDefaultPage() {
        boolean ret = true;
        // After clearCache, pages and prevPages are empty, so shiftBackward lays out the current
        // text model from scratch.
        this.clearCache();
        if (this.epubInput != null && this.epubInput.getTotalPages() > 0) {
            this.shiftBackward();
            int pageCount = this.pages.size();
            if (pageCount > 0) {
                // Opens at the last page of the batch; for example, 12 pages give pageIndex 11.
                this.pageIndex = pageCount - 1;
            }

            if (pageCount > 0) {
                if (this.readMode == 1) {
                    // Only readMode 1 feeds the batch's lines into pageBuffer, while layoutPages
                    // reads from pageBuffer in every mode except 2.
                    this.pageBuffer.distribute(this.pages);
                }

                this.layoutPages();
                return ret;
            }
        }
        return false;
    }

    /**
     * Returns false when there is no input, no current model or no pages. It returns true once at
     * least one page is laid out, even if no page holds the location, in which case pageIndex
     * stays 0.
     */
    public boolean seekToPosition(TextLocation currentLocation) {
        this.clearCache();
        boolean ret = false;
        if (this.epubInput != null && this.epubInput.getCurrentPage() != null && this.epubInput.getTotalPages() > 0) {
            // pendingPages is empty after clearCache, so this lays out the current model
            // synchronously and then starts preloading the next one.
            this.shiftForward();
            int pageCount = this.pages.size();
            int currentLocationChapter = currentLocation.getParagraphIndex();
            int currentLocationOffset = currentLocation.getElementIndex();

            for(int i = 0; i < pageCount; ++i) {
                PageLayout pageInfo = this.pages.get(i);
                if (currentLocationChapter >= pageInfo.getStartCursor().getParagraphIndex() && currentLocationChapter <= pageInfo.getEndCursor().getParagraphIndex()) {
                    // A location at or past the end cursor of a page whose end paragraph matches
                    // belongs to the following page. For example, page 0 ends at (2,5) and page 1
                    // spans (2,5)-(4,0); location (2,7) moves on to index 1, where paragraph 2 is
                    // not the end paragraph, so the search stops at 1. On the last page the
                    // location stays put.
                    if (currentLocationChapter == pageInfo.getEndCursor().getParagraphIndex() && currentLocationOffset >= pageInfo.getEndCursor().getElementIndex() && i < pageCount - 1) {
                        this.pageIndex = i + 1;
                        continue;
                    } else {
                        this.pageIndex = i;
                    }
                    break;
                }
            }

            if (pageCount > 0) {
                ret = true;
                if (this.readMode == 1) {
                    this.pageBuffer.distribute(this.pages);
                }

                this.layoutPages();
            }

            return ret;
        } else {
            return false;
        }
    }

    private void bufferCurrentPage() {
        this.pageBuffer.fillPage(this.currentPage);
    }

    /**
     * Exceptions from layout are printed and swallowed, so paginate still adds the page and goes
     * on to its end or start check.
     */
    private void drawPage(PageLayout pageInfo, int layoutPageCount) {
        try {
            this.pageView.layoutPage(pageInfo, layoutPageCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lays out contentModel from paragraph 0, one PageLayout per step. When appending, pages are
     * added at the end and each new page begins at the previous page's end cursor. Otherwise pages
     * are inserted at index 0 and each new page is restored from the previous page's start cursor.
     * The loop stops at isAtEnd when appending, or at isAtStart otherwise. An exception stops it
     * too, and the pages added so far are kept. The method is synchronized on the provider, so the
     * preload thread and the shifts never paginate at the same time.
     */
    private synchronized void paginate(EpubTextModel contentModel, List<PageLayout> pages, boolean append, int layoutPageCount) {
        try {
            int chapterIndex = 0;
            PageCursor startCursor = new PageCursor(Paragraph.obtain(contentModel, chapterIndex));
            PageLayout pageInfo = new PageLayout();
            PageCursor endCursor = new PageCursor(Paragraph.obtain(contentModel, startCursor.getParagraphIndex()));
            // The first page works on its own cursor, which copies the start cursor's element and
            // char indices onto a paragraph obtained separately.
            endCursor.setPosition(startCursor.getElementIndex(), startCursor.getCharIndex());
            if (append) {
                pageInfo.beginLayout(endCursor);
            } else {
                pageInfo.restoreLayout(endCursor);
            }

            // The bound is Integer.MAX_VALUE, so only the isAtEnd or isAtStart check, or an
            // exception, ends the loop.
            for(int i = 0; i < 2147483647; ++i) {
                this.drawPage(pageInfo, layoutPageCount);
                if (append) {
                    pages.add(pageInfo);
                } else {
                    pages.add(0, pageInfo);
                }

                PageLayout newPageInfo;
                if (append) {
                    if (pageInfo.isAtEnd()) {
                        break;
                    }

                    newPageInfo = new PageLayout();
                    // Each page after the first begins at the previous page's end cursor, so
                    // consecutive pages share a boundary cursor.
                    newPageInfo.beginLayout(pageInfo.getEndCursor());
                } else {
                    if (pageInfo.isAtStart()) {
                        break;
                    }

                    newPageInfo = new PageLayout();
                    newPageInfo.restoreLayout(pageInfo.getStartCursor());
                }

                pageInfo = newPageInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void layoutPages() {
        if (this.readMode == 2) {
            // readMode 2 shows a whole page from the batch as it is.
            this.currentPage = this.pages.get(this.pageIndex);
        } else {
            if (this.currentPage == null) {
                this.currentPage = new PageLayout();
            }

            this.currentPage.getPages().clear();
            this.currentPage.setTopMargin(0.0F);
            this.currentPage.setBottomMargin(0.0F);
            int viewHeight = this.pageLayout.getViewHeight();
            float totalHeight = 0.0F;

            int count;
            for(count = 0; count < this.pageBuffer.count(); ++count) {
                LineInfo textLineInfo = this.pageBuffer.pageAt(count);
                this.currentPage.getPages().add(textLineInfo);
                if (textLineInfo.isVisible()) {
                    totalHeight += textLineInfo.getFullHeight();
                }

                if (totalHeight >= viewHeight) {
                    this.currentPage.setTopMargin(totalHeight - viewHeight);
                    break;
                }

                this.pageBuffer.moveLast(0);
            }

            count = this.currentPage.getPages().size();
            if (count > 0) {
                // The page's cursors span from the first collected line's start to the last line's
                // end, so position queries follow the lines actually shown.
                this.currentPage.getStartCursor().setCursor(((LineInfo)this.currentPage.getPages().get(0)).getStartCursor());
                this.currentPage.getEndCursor().setCursor(((LineInfo)this.currentPage.getPages().get(count - 1)).getEndCursor());
            }

            // State 1 makes isAtEnd report true for this page.
            this.currentPage.setState(1);
        }

    }

    @Override
    protected void setReadMode(int readMode) {
        super.setReadMode(readMode);
        // Passes the mode to the page view so that page layout follows it.
        this.pageView.setLayoutMode(this.readMode);
    }

    @Override
    public TextPage getFirstPage() {
        // Returns lastPage outside readMode 1, so the result can be null before the first
        // getPageCount or after refresh.
        return this.getDisplayPage();
    }

    @Override
    public TextPage getLastPage() {
        return this.getCurrentPage();
    }

    @Override
    public void clearCache() {
        // Resets navigation and empties all three batches and the line window. Raising
        // pendingGeneration means a preload that has not yet taken the lock adds nothing. A
        // preload that already holds the lock finishes first, and its pages are cleared here.
        this.pageIndex = 0;
        this.prevPages.clear();
        this.pages.clear();
        this.pagesLock.lock();
        this.pendingPages.clear();
        ++this.pendingGeneration;
        this.pagesLock.unlock();
        this.pageBuffer.clear2();
        this.currentPage = null;
    }

    public PageLayout getCurrentPage() {
        return this.currentPage;
    }

    public PageLayout getDisplayPage() {
        return this.readMode == 1 ? this.currentPage : this.lastPage;
    }

    /**
     * Scrolls the line window down by offset pixels. Returns 3 without moving when the window is
     * empty, or when its last line ends the text and topMargin is 0; otherwise it returns 6.
     */
    @Override
    public int getLineIndexAt(float offset) {
        LineInfo lastLine = this.pageBuffer.lastPage();
        if (lastLine != null && (!lastLine.isEndOfText() || this.currentPage.getTopMargin() != 0.0F)) {
            // The hidden part of the last line is used up first, and each further line brought in
            // subtracts its own height.
            float dy = offset - this.currentPage.getTopMargin();

            while(dy > 0.0F) {
                if (lastLine.isEndOfText()) {
                    dy = 0.0F;
                    break;
                }

                // When the window cannot advance and the input is loaded, epubInput.reset() runs,
                // shiftForward takes the next batch, and that batch's lines are appended to the
                // window.
                if (!this.pageBuffer.moveLast(0) && this.epubInput.isLoaded()) {
                    this.epubInput.reset();
                    this.shiftForward();
                    this.pageBuffer.appendPages(this.pages);
                }

                lastLine = this.pageBuffer.lastPage();
                dy -= lastLine.getHeight();
            }

            this.currentPage.setTopMargin(Math.abs(dy));
            // targetY is the height left above the shown part of the last line. For example, a
            // 1000 px view with a 40 px last line that has 10 px hidden gives 970. If the lines
            // above are 50 px and visible, 20 of them reach 1000, so paraSpacing becomes 30.
            float targetY = this.pageLayout.getViewHeight() - (lastLine.getHeight() - this.currentPage.getTopMargin());
            int curIndex = this.pageBuffer.getLastIndex();
            int targetIndex = this.pageBuffer.getLastIndex() - 1;
            float curY = 0.0F;

            while (true) {
                // Running out of lines keeps the topmost line checked as the first index.
                if (targetIndex < 0) {
                    targetIndex = curIndex;
                    break;
                }

                LineInfo info2 = this.pageBuffer.pageAt(targetIndex);
                if (info2.isVisible()) {
                    curY += info2.getHeight();
                    if (curY >= targetY) {
                        this.currentPage.setParaSpacing(curY - targetY);
                        break;
                    }
                }

                curIndex = targetIndex;
                --targetIndex;
            }

            // The first index is set before currentPage is refilled from the window.
            this.pageBuffer.setFirstIndex(targetIndex);
            this.bufferCurrentPage();
            return 6;
        } else {
            return 3;
        }
    }

    /**
     * Mirrors getLineIndexAt in the other direction. It uses up paraSpacing and earlier lines,
     * counts lines downward to fill the view, and stores the overflow in topMargin. Returns 3
     * without moving when the first line starts the text and paraSpacing is 0; otherwise it
     * returns 6.
     */
    @Override
    public int getPageIndexAt(float offset) {
        LineInfo firstLine = this.pageBuffer.firstPage();
        if (firstLine != null && (!firstLine.getStartCursor().isStartOfText() || this.currentPage.getParaSpacing() != 0.0F)) {
            float dy = offset - this.currentPage.getParaSpacing();

            while(dy > 0.0F) {
                if (firstLine.getStartCursor().isStartOfText()) {
                    dy = 0.0F;
                    break;
                }

                // When moveFirst(1) fails and the input is parsed, epubInput.release() runs,
                // shiftBackward restores the previous batch, and that batch's lines are prepended
                // to the window.
                if (!this.pageBuffer.moveFirst(1) && this.epubInput.isParsed()) {
                    this.epubInput.release();
                    this.shiftBackward();
                    this.pageBuffer.prependPages(this.pages);
                }

                firstLine = this.pageBuffer.firstPage();
                dy -= firstLine.getHeight();
            }

            this.currentPage.setParaSpacing(Math.abs(dy));
            float targetY = this.pageLayout.getViewHeight() - (firstLine.getHeight() - this.currentPage.getParaSpacing());
            int curIndex = this.pageBuffer.getFirstIndex();
            int targetIndex = this.pageBuffer.getFirstIndex() + 1;
            float curY = 0.0F;

            while (true) {
                // Running out of lines keeps the last line checked as the last index.
                if (targetIndex >= this.pageBuffer.count()) {
                    targetIndex = curIndex;
                    break;
                }

                LineInfo info2 = this.pageBuffer.pageAt(targetIndex);
                if (info2.isVisible()) {
                    curY += info2.getHeight();
                    if (curY >= targetY) {
                        this.currentPage.setTopMargin(curY - targetY);
                        break;
                    }
                }

                curIndex = targetIndex;
                ++targetIndex;
            }

            this.pageBuffer.setLastIndex(targetIndex);
            this.bufferCurrentPage();
            return 6;
        } else {
            return 3;
        }
    }

    // Lays out the following text model into the pending pages on a low-priority background thread.
    private void preloadPages(EpubTextModel contentModel) {
        // Generation at scheduling time; any shift or clearCache that runs before the thread takes
        // the lock makes the thread skip its work.
        final int generation = this.pendingGeneration;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding pagesLock for the whole layout makes shiftForward wait for this batch to
                // finish instead of taking part of it. The provider's monitor is taken first, in
                // the order shiftForward takes them, so the two never wait on each other.
                synchronized (EpubPageProvider.this) {
                    pagesLock.lock();
                    if (generation == pendingGeneration) {
                        // The layout count passed here is one more than the count shiftForward
                        // passes for the current model.
                        paginate(contentModel, pendingPages, true, epubInput.getPageCount() + 1);
                    }
                    pagesLock.unlock();
                }
            }
        });
        thread.setPriority(1);
        thread.start();
    }

    /**
     * Advances to the next batch. The current batch becomes prevPages, and pendingPages becomes
     * pages if it holds any; otherwise the current model is laid out here while pagesLock is held.
     * Afterwards a new preload starts when the input is loaded and its chapters cache has a text
     * model.
     */
    private synchronized void shiftForward() {
        this.prevPages.clear();
        this.prevPages.addAll(this.pages);
        this.pages.clear();
        this.pagesLock.lock();
        // Raising the generation under the lock stops a queued preload from adding to the list
        // that is about to be consumed.
        ++this.pendingGeneration;
        int pendingPageCount = this.pendingPages.size();
        if (this.pendingPages == null || pendingPageCount <= 0) {
            if (this.epubInput.getBookmarks() != null) {
                int layoutPageCount = this.epubInput.getPageCount();
                this.paginate(this.epubInput.getCurrentPage(), this.pages, true, layoutPageCount);
            }
        } else {
            this.pages.addAll(this.pendingPages);
            this.pendingPages.clear();
        }

        this.pagesLock.unlock();
        if (this.epubInput != null && this.epubInput.isLoaded() && this.epubInput.getChapters() != null && this.epubInput.getChapters().textModel != null) {
            this.preloadPages(this.epubInput.getChapters().textModel);
        }

    }

    /**
     * Moves back one batch. The current batch becomes pendingPages so a later shiftForward can
     * reuse it, and prevPages becomes pages; when there is no previous batch, the current model is
     * laid out again.
     */
    private synchronized void shiftBackward() {
        this.pagesLock.lock();
        this.pendingPages.clear();
        this.pendingPages.addAll(this.pages);
        // Raising the generation keeps an earlier preload from adding pages to the batch just
        // handed over.
        ++this.pendingGeneration;
        this.pagesLock.unlock();
        this.pages.clear();
        int prevPageCount = this.prevPages.size();
        if (this.prevPages == null || prevPageCount <= 0) {
            if (this.epubInput.getBookmarks() != null) {
                int layoutPageCount = this.epubInput.getPageCount();
                this.paginate(this.epubInput.getCurrentPage(), this.pages, true, layoutPageCount);
            }
        } else {
            this.pages.addAll(this.prevPages);
            this.prevPages.clear();
        }

    }

    /**
     * Advances one page. Returns 7 without input, 0 when the next page is in the batch, 1 after
     * moving to the first page of the next batch, and 3 when there is no next page. Whenever input
     * exists, lastPage is first set to the page being left.
     */
    @Override
    public int getPageCount() {
        if (this.epubInput == null) {
            return 7;
        } else {
            this.lastPage = this.currentPage;
            if (this.pageIndex < this.pages.size() - 1) {
                ++this.pageIndex;
                this.currentPage = this.pages.get(this.pageIndex);
                return 0;
            } else if (!this.epubInput.isLoaded()) {
                return 3;
            } else {
                this.pageIndex = 0;
                // reset runs before shiftForward, which reads epubInput's current model when no
                // preloaded batch is waiting.
                this.epubInput.reset();
                this.shiftForward();
                if (this.pages.size() > 0) {
                    this.currentPage = this.pages.get(this.pageIndex);
                    return 1;
                } else {
                    return 3;
                }
            }
        }
    }

    /**
     * Moves back one page. Returns 7 without input; 3 with an empty batch, or when no earlier text
     * can be reached; 0 within the batch; and 1 after switching to the last page of the previous
     * batch. Unlike getPageCount, it leaves lastPage unchanged.
     */
    @Override
    public int getPageIndex() {
        if (this.epubInput == null) {
            return 7;
        } else if (this.pages.size() > 0) {
            if (this.pageIndex > 0) {
                --this.pageIndex;
                this.currentPage = this.pages.get(this.pageIndex);
                return 0;
            } else if (!this.epubInput.isParsed()) {
                return 3;
            } else {
                this.pageIndex = 0;
                this.epubInput.release();
                this.shiftBackward();
                int pageCount = this.pages.size();
                if (pageCount > 0) {
                    this.pageIndex = pageCount - 1;
                    this.currentPage = this.pages.get(this.pageIndex);
                    return 1;
                } else {
                    return 3;
                }
            }
        } else {
            return 3;
        }
    }

    @Override
    public void refresh() {
        this.lastPage = null;
    }

    @Override
    public PageCounter getPageCounter() {
        if (this.currentPage == null) {
            return null;
        } else {
            // Reports a one-based page number within the current batch, reusing the inherited
            // pageCounter; for example, pageIndex 2 of 10 pages gives 3 of 10.
            int currentPageCount = this.pageIndex + 1;
            this.pageCounter.set(currentPageCount, this.pages.size());
            return this.pageCounter;
        }
    }

    @Override
    public Double getProgress() {
        if (this.currentPage == null) {
            return 0.0;
        } else {
            PageCursor startPos = this.currentPage.getStartCursor();
            int chapterIndex = startPos.getParagraphIndex();
            int offset = startPos.getElementIndex();
            double progress = 0.0;

            try {
                if (this.epubInput.getCurrentPage().getTextLength(this.epubInput.getTotalPages() - 1) != 0) {
                    progress = (double)(offset + this.epubInput.getCurrentPage().getTextLength(chapterIndex - 1)) / this.epubInput.getCurrentPage().getTextLength(this.epubInput.getTotalPages() - 1);
                }
            } catch (Exception e) {
                // progress stays at 0
            }

            if (progress > 1.0) {
                progress = 1.0;
            }

            return progress;
        }
    }

    /**
     * Encodes the page start as one packed offset, with epubInput's page count as its first part;
     * a null page gives null.
     */
    public TextPosition getPositionOf(PageLayout pageInfo) {
        if (pageInfo == null) {
            return null;
        } else {
            PageCursor cursor = pageInfo.getStartCursor();
            int chapterIndex = cursor.getParagraphIndex();
            int paragraphIndex = cursor.getElementIndex();
            int wordcIndex = cursor.getCharIndex();
            long offset = EpubUtils.encodePosition(this.epubInput.getPageCount(), chapterIndex, paragraphIndex, wordcIndex);
            TextPosition qtextPosition = new TextPosition();
            qtextPosition.setCharOffset(offset);
            return qtextPosition;
        }
    }

    @Override
    public TextPosition getStartPosition() {
        // Writes into the inherited currentPosition, so callers get the same object each time;
        // with no page, the previous value is normalized again.
        if (this.currentPage != null) {
            PageCursor cursor = this.currentPage.getStartCursor();
            int chapterIndex = cursor.getParagraphIndex();
            int paragraphIndex = cursor.getElementIndex();
            int wordcIndex = cursor.getCharIndex();
            long offset = EpubUtils.encodePosition(this.epubInput.getPageCount(), chapterIndex, paragraphIndex, wordcIndex);
            this.currentPosition.setCharOffset(offset);
        }

        if (this.epubInput != null) {
            // normalize may replace the offset, and it adds the chapter anchor and chapter id.
            this.currentPosition = this.epubInput.normalize(this.currentPosition);
        }

        return this.currentPosition;
    }

    @Override
    public TextPosition getEndPosition() {
        TextPosition qtextPosition = new TextPosition();
        if (this.currentPage != null) {
            PageCursor cursor = this.currentPage.getEndCursor();
            int chapterIndex = cursor.getParagraphIndex();
            int paragraphIndex = cursor.getElementIndex();
            int wordcIndex = cursor.getCharIndex();
            long offset = EpubUtils.encodePosition(this.epubInput.getPageCount(), chapterIndex, paragraphIndex, wordcIndex);
            qtextPosition.setCharOffset(offset);
        }

        return qtextPosition;
    }

    // Collects the text from the page start, up to three sentences or twenty words.
    @Override
    public String getChapterTitle() {
        if (this.currentPage == null) {
            return "";
        } else {
            PageCursor cursor = new PageCursor();
            cursor.setCursor(this.currentPage.getStartCursor());
            StringBuilder chapterTitle = new StringBuilder();
            StringBuilder phrase = new StringBuilder();
            StringBuilder word = new StringBuilder();
            // Marks that the title already holds text from an earlier paragraph, so the next part
            // added starts on a new line.
            boolean isMatert = false;
            boolean isAppendingSpace = false;
            // Number of words counted when text was last flushed into the title; the final check
            // after the loop uses it.
            int wordCount = 0;
            int startSearchPhraseTime = 0;
            int phraseCount = 0;

            scan:
            while(phraseCount < 20 && startSearchPhraseTime < 3) {
                // The inner loop reads one element per pass and then continues the outer loop, so
                // both limits are checked after every element.
                while (true) {
                    if (!cursor.isEndOfParagraph()) {
                        ParagraphElement element = cursor.getElement();
                        if (element instanceof TextWord) {
                            TextWord wordElement = (TextWord)element;
                            if (isAppendingSpace) {
                                word.append(" ");
                            }

                            word.append(wordElement.data, wordElement.offset, wordElement.length);
                            ++phraseCount;
                            // The last character of a word decides its role; words without such a
                            // mark keep adding to word. For example, the words "Chapter" and "One"
                            // build "Chapter One", which becomes the first title line at the
                            // paragraph end, with one sentence counted and wordCount 2.
                            switch(wordElement.data[wordElement.length + wordElement.offset - 1]) {
                            case '!':
                            case '.':
                            case '?':
                                ++startSearchPhraseTime;
                                if (isMatert) {
                                    chapterTitle.append("\n");
                                    isMatert = false;
                                }

                                phrase.append(word);
                                word.delete(0, word.length());
                                chapterTitle.append(phrase);
                                phrase.delete(0, phrase.length());
                                wordCount = phraseCount;
                                isAppendingSpace = true;
                                break;
                            // Phrase-closing marks move the word into phrase without flushing
                            // phrase into the title.
                            case ')':
                            case ',':
                            case ':':
                            case ';':
                                phrase.append(word);
                                word.delete(0, word.length());
                                isAppendingSpace = true;
                                break;
                            default:
                                isAppendingSpace = true;
                                break;
                            }
                        }

                        cursor.nextWord();
                        continue scan;
                    }

                    // Stops at the end of the model, or once the title has text and the next
                    // paragraph is the last one.
                    if (!cursor.nextParagraph() || chapterTitle.length() > 0 && cursor.getParagraph().isLast()) {
                        break;
                    }

                    // Crossing a paragraph flushes the pending word and phrase into the title as
                    // one sentence.
                    if (word.length() > 0) {
                        phrase.append(word);
                        word.delete(0, word.length());
                    }

                    if (phrase.length() > 0) {
                        if (isMatert) {
                            chapterTitle.append("\n");
                        }

                        chapterTitle.append(phrase);
                        phrase.delete(0, phrase.length());
                        ++startSearchPhraseTime;
                        wordCount = phraseCount;
                    }

                    if (chapterTitle.length() > 0) {
                        isMatert = true;
                        isAppendingSpace = false;
                    } else {
                        isAppendingSpace = false;
                    }
                }
                break;
            }

            // When fewer than 4 words had been flushed, the unflushed phrase is added too, or the
            // bare word when there is no phrase.
            if (wordCount < 4) {
                if (phrase.length() == 0) {
                    phrase.append(word);
                }

                if (isMatert) {
                    chapterTitle.append("\n");
                }

                chapterTitle.append(phrase);
            }

            return chapterTitle.toString();
        }
    }

    @Override
    public boolean isAtEnd() {
        // False without a page; otherwise true for any nonzero state, such as the 1 that
        // layoutPages sets.
        return this.currentPage == null ? false : this.currentPage.getState() != 0;
    }

    @Override
    public boolean isLoaded() {
        return this.epubInput != null && this.epubInput.getCurrentPage() != null;
    }

    @Override
    public TextElementArea[] getPageLines(int pageIndex) {
        return null;
    }

    @Override
    public TextPosition getPositionAt(double relativeOffset) {
        return this.epubInput.getPosition(relativeOffset);
    }

    /**
     * Counts the getTextLength difference between the paragraph before end and the paragraph
     * before start, plus the characters of end's paragraph up to its element index. For example,
     * with 300 at paragraph 1 and 900 at paragraph 3, start in paragraph 2, and end at element 20
     * of paragraph 4 with 45 characters before it, the result is 645. A null model gives 0.
     */
    public int countCharsBetween(long start, long end) {
        int chars = 0;
        EpubTextModel contentModel = this.epubInput.getCurrentPage();
        if (contentModel != null) {
            int beginChapter = EpubUtils.getParagraphIndex(start);
            int endChapter = EpubUtils.getParagraphIndex(end);
            int charsBeforeBegin;
            if (beginChapter > 0) {
                charsBeforeBegin = contentModel.getTextLength(endChapter - 1) - contentModel.getTextLength(beginChapter - 1);
            } else {
                charsBeforeBegin = contentModel.getTextLength(endChapter - 1);
            }

            Paragraph chapter = Paragraph.obtain(contentModel, endChapter);
            if (chapter != null && !chapter.isEmpty()) {
                chars = chapter.countCharsTo(EpubUtils.getElementIndex(end));
            }

            chars += charsBeforeBegin;
        }

        return chars;
    }

    @Override
    public int getRangeLength(TextPosition begin, TextPosition end) {
        // Returns 0 when comparePosition(end) is 0, -1 when it is negative, and 1 when
        // comparePosition(begin) is positive; otherwise it returns a percentage rounded up.
        int compareBegin = this.comparePosition(begin);
        int compareEnd = this.comparePosition(end);
        if (compareEnd != 0) {
            int percentage;
            if (compareEnd < 0) {
                percentage = -1;
            } else {
                if (compareBegin > 0) {
                    return 1;
                }

                TextPosition currentEnd = this.getEndPosition();
                int lastLength = 0;
                int totalLength = 0;
                int currentChapterIndex = begin.getPageIndex();
                int currentEndChapterIndex = currentEnd.getPageIndex();
                int dstChapterIndex = end.getPageIndex();

                // Runs at least once, summing paragraph text lengths from begin's page index up to
                // just before end's. Only the paragraphs before the current end's index also count
                // toward lastLength.
                do {
                    Paragraph chapter = Paragraph.obtain(this.epubInput.getCurrentPage(), currentChapterIndex);
                    totalLength += chapter.getTextLength();
                    if (currentChapterIndex < currentEndChapterIndex) {
                        lastLength += chapter.getTextLength();
                    }

                    ++currentChapterIndex;
                } while(currentChapterIndex < dstChapterIndex);

                lastLength += currentEnd.getParagraphIndex();

                // For example, lengths 100, 200 and 300 at indices 3 to 5, a current end at index
                // 4 with paragraph index 50, and a begin paragraph index of 0 give ceil(150 * 100
                // / 600) = 25.
                percentage = (int)Math.ceil(lastLength * 100.0F / (totalLength - begin.getParagraphIndex()));
            }

            return percentage;
        } else {
            return 0;
        }
    }

    @Override
    public String getRangeText(TextPosition startPosition, TextPosition endPosition) {
        TextExtractor textExtractor = new TextExtractor();
        // Each position's packed char offset is unpacked into paragraph, element and char indices,
        // which are read against epubInput's current model.
        ViewPosition startCursor = new ViewPosition(EpubUtils.getParagraphIndex(startPosition.getCharOffset()), EpubUtils.getElementIndex(startPosition.getCharOffset()), EpubUtils.getCharIndex(startPosition.getCharOffset()));
        ViewPosition endCursor = new ViewPosition(EpubUtils.getParagraphIndex(endPosition.getCharOffset()), EpubUtils.getElementIndex(endPosition.getCharOffset()), EpubUtils.getCharIndex(endPosition.getCharOffset()));
        textExtractor.extract(this.epubInput.getCurrentPage(), startCursor, endCursor);
        return textExtractor.getText();
    }

    @Override
    public TextPosition findPageStart(TextPosition pos) {
        // Positions come back unchanged, with no snapping to a page start.
        return pos;
    }

    public int getLastOffset() {
        // Needs a non-empty batch; with pages empty, get(-1) throws an IndexOutOfBoundsException.
        return this.pages.get(this.pages.size() - 1).getEndCursor().getParagraphIndex();
    }
}

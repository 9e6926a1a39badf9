/*
 * Implements BookParser over a ChapterCatalog and a PageCountManager taken from the shared
 * PageCountRegistry. openBookAt or parseBook must run first: they build the catalog, register the
 * chapter listener and fetch the paginator, and most other methods read those fields. The parser
 * keeps a window of three chapter caches: current, next and previous. openChapter fills the window
 * from the paginator, and moveNext/movePrev slide it one step, fetching only the new edge.
 * Positions are passed around as longs built by EpubUtils.encodePosition from chapter, paragraph,
 * element and char indices.
 */
package format.epub.common.core.parser;

import android.util.Pair;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.readengine.kernel.TextPosition;

import format.epub.common.book.BookApi;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.bookmodel.BookCache;
import format.epub.common.bookmodel.ChapterCatalog;
import format.epub.common.bookmodel.PageCountManager;
import format.epub.common.bookmodel.PageCountRegistry;
import format.epub.common.b.Resource;
import format.epub.common.b.ZipEntryResource;
import format.epub.common.image.ImageSource;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.EpubUtils;
import format.epub.image.CachedBitmap;
import format.epub.image.ImageCache;
import format.epub.view.PageCursor;
import format.epub.view.PageViewState;
import format.epub.view.ViewCache;
import format.epub.view.Paragraph;
import format.epub.view.style.StyleManager;

public class EPubBookParser implements BookParser {

    private                         ChapterCatalog             epubBook;
    private                         PageCountManager           paginator;
    /**
     * Stays -1 until a chapter is opened. After that, moveNext/movePrev copy it from the new
     * current entry.
     */
    private                         int                        chapterIndex        = -1;
    /**
     * The current, next and previous entries form the sliding window; next and prev are null at
     * the ends of the book.
     */
    private                         BookCache                  currentPage;
    private                         BookCache                  nextPage;
    private                         BookCache                  prevPage;
    private PageCountManager.PageCountListener pageListener;

    @Override
    public boolean openBookAt(BookApi book, int chapter, PageCountManager.PageCountListener listener, ChapterListener chapterListener) {

        Logger.d("EPubBookParser", "parse book start");
        epubBook = ChapterCatalog.create(book);
        epubBook.setChapter(chapterListener);
        epubBook.isAllowed();
        this.pageListener = listener;
        this.paginator = PageCountRegistry.getInstance().getManager(epubBook, pageListener);
        Logger.d("EPubBookParser", "openChapter start");
        // Out-of-range chapter numbers fall back to 0. For example, chapter 12 in a 10-path book
        // opens chapter 0.
        boolean result = openChapter(chapter >= epubBook.getPathCount() ? 0 : (chapter < 0 ? 0 : chapter));
        Logger.d("EPubBookParser", "openChapter end");
        return result;
    }


    @Override
    public boolean parseBook(BookApi book, PageCountManager.PageCountListener listener, ChapterListener chapterListener) {

        Logger.d("EPubBookParser", "parse book start");
        epubBook = ChapterCatalog.create(book);
        epubBook.setChapter(chapterListener);
        // No chapter is opened here, so currentPage and chapterIndex keep whatever values they had
        // before.
        boolean isAllowed = epubBook.isAllowed();
        this.pageListener = listener;
        this.paginator = PageCountRegistry.getInstance().getManager(epubBook, pageListener);
        Logger.d("EPubBookParser", "parseBook end");
        return isAllowed;
    }

    @Override
    public Pair<Integer, Integer> getChapterPageRange() {

        // Returns (0, 0) until a book has been opened; otherwise the range of the current
        // chapterIndex is used.
        return paginator == null
                ? new Pair<Integer, Integer>(0, 0)
                : paginator.getPageRange(chapterIndex);
    }

    @Override
    public Pair<Integer, Integer> getPageRange(int chapterIndex) {

        // Only the upper bound is checked here, so negative indexes go straight to the paginator.
        return paginator == null || chapterIndex >= epubBook.getPathCount()
                ? new Pair<Integer, Integer>(0, 0)
                : paginator.getPageRange(chapterIndex);
    }

    @Override
    public boolean openChapterByRef(String path) {

        // findPathSuffix resolves the reference to a path in the catalog, or to null when nothing
        // matches; indexOfPath then turns that path into the chapter index.
        path = epubBook.findPathSuffix(path); //判断path是否合法
        return path == null ? false : openChapter(epubBook.indexOfPath(path));
    }

    @Override
    public boolean openChapter(int index) {

        boolean result = false;

        // Negative indexes are clamped to 0, while indexes past the end reach the paginator
        // unchanged.
        if (index < 0) {
            index = 0;
        }
        try {
            currentPage = paginator.getChapterEntry(index);
            // chapterIndex is updated even when no cache entry comes back. In that case
            // currentPage becomes null, nextPage and prevPage keep their old values, and false is
            // returned.
            chapterIndex = index;
            if (currentPage != null) {
                if (hasNext()) {
                    nextPage = getNextChapter(chapterIndex);
                } else {
                    nextPage = null;
                }
                if (hasPrev()) {
                    prevPage = getPrevChapter(chapterIndex);
                } else {
                    prevPage = null;
                }
                if (paginator != null) {
                    // Pagination restarts from the newly opened chapter, using the stored page
                    // listener.
                    paginator.startPaginationFrom(chapterIndex, pageListener);
                }
                result = true;
            }

        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return result;
    }

    private BookCache getPrevChapter(int index) {

        // The index is decremented in place, so index 0 and negative indexes both give null.
        if (index >= 0 && --index >= 0) {
            return paginator.getChapterEntry(index);
        }

        return null;
    }

    private BookCache getNextChapter(int index) {
        // The index is pre-incremented, so the last chapter (index pathCount - 1) gives null.
        if (++index < epubBook.getPathCount()) {
            return paginator.getChapterEntry(index);
        }
        return null;
    }

    @Override
    public void setListener(PageCountManager.PageCountListener listener) {
        this.pageListener = listener;
        if (paginator != null) {
            // Replacing the listener also restarts pagination with it whenever a paginator exists.
            paginator.startPagination(listener);
        }
    }

    /**
     * Maps whole-book progress to a pair of chapter index and in-chapter fraction, the fraction
     * being what computeQTextPosition scales by; returns (0, 0.0) before a book is opened.
     */
    public Pair<Integer, Double> getProgressPosition(double progress) {

        return paginator == null
                ? new Pair<Integer, Double>(0, 0.0)
                : paginator.locatePage(progress);
    }

    @Override
    public Double getPageProgress(double offset) {

        return paginator == null
                ? 0.0
                : paginator.getProgress(this.getChapterIndex(), offset);
    }

    @Override
    public int getChapterIndex() {
        return chapterIndex;
    }

    /**
     * Finds the paragraph holding the offset and subtracts the text length through the previous
     * paragraph to get an offset within that paragraph, then finds the line. getTextLength(i)
     * therefore acts as a running total up to paragraph i. Example: with running totals 40 and 90,
     * offset 55 falls in paragraph 1 (the paragraph findParagraphIndex returns), and its offset
     * inside that paragraph is 15.
     */
    @Override
    public long computeCharPosition(int chapterIndex, int offset) {

        long charOffset = -1;

        if (null == paginator) {
            return charOffset;
        }

        int paraIndex = 0;
        int lineIndex = 0;

        BookCache chapterCache = paginator.getChapterEntry(chapterIndex);
        if (null != chapterCache) {
            EpubTextModel textModel = chapterCache.textModel;
            paraIndex = textModel.findParagraphIndex(offset);
            if (paraIndex - 1 >= 0) {
                offset -= textModel.getTextLength(paraIndex - 1);
            }
            lineIndex = Paragraph.getParagraph(textModel, paraIndex).findLineIndex(offset);
            // A line index of -1 moves the position to the start of the next paragraph.
            if (lineIndex == -1) {
                paraIndex += 1;
                lineIndex = 0;
            }
        }

        charOffset = EpubUtils.encodePosition(chapterIndex, paraIndex, lineIndex, 0);

        return charOffset;
    }

    @Override
    public void moveNext() {
        // Slides the window forward: the old current entry becomes prev, and only the new next
        // entry is fetched. If nextPage was null, currentPage becomes null, chapterIndex stays the
        // same, and hasNext is then false, so nextPage is cleared.
        prevPage = currentPage;
        currentPage = nextPage;
        if (currentPage != null) {
            chapterIndex = currentPage.getChapterIndex();
        }
        if (hasNext()) {
            nextPage = getNextChapter(chapterIndex);
        } else {
            nextPage = null;
        }
    }

    @Override
    public void movePrev() {
        // Mirror of moveNext. A null prevPage leaves no current entry and clears prevPage as well.
        nextPage = currentPage;
        currentPage = prevPage;
        if (currentPage != null) {
            chapterIndex = currentPage.getChapterIndex();
        }
        if (hasPrev()) {
            prevPage = getPrevChapter(chapterIndex);
        } else {
            prevPage = null;
        }
    }

    @Override
    public EpubTextModel getCurrentTextModel() {
        return currentPage == null ? null : currentPage.textModel;
    }

    @Override
    public EpubTextModel getTextModelAt(int index) {
        return paginator != null && paginator.getChapterEntry(index) != null
                ? paginator.getChapterEntry(index).textModel
                : null;
    }

    @Override
    public int getChapterCount() {
        return epubBook == null ? 0 : epubBook.getPathCount();
    }

    @Override
    public int getPageCountAt(int index) {
        return paginator == null ? 0 : paginator.getPageCountAt(index);
    }

    @Override
    public boolean hasNext() {
        // Asks the catalog by the current entry's file name, not by chapterIndex, so the result is
        // false whenever no current entry is loaded.
        return epubBook != null
                && currentPage != null
                && epubBook.getNextPath(currentPage.getFileName()) != null;
    }

    @Override
    public BookCache peekNext() {
        return nextPage;
    }

    @Override
    public boolean hasPrev() {
        return epubBook != null
                && currentPage != null
                && epubBook.getPreviousPath(currentPage.getFileName()) != null;
    }

    @Override
    public BookCache getCurrentChapterInfo() {
        return currentPage;
    }

    public long getTotalLength() {
        // Total text length of the current chapter, read as the running length at its last
        // paragraph.
        return currentPage == null ? 0 : currentPage.textModel.getTextLength(currentPage.textModel.getParagraphCount() - 1);
    }


    @Override
    public int getCurrentPageCount() {
        // Counts the paragraphs in the current chapter's text model; returns 0 without one.
        return currentPage == null || currentPage.textModel == null
                ? 0
                : currentPage.textModel.getParagraphCount();
    }

    /**
     * Converts an in-chapter fraction into an encoded position. The fraction scales the chapter's
     * total text length into a char offset; for example, a total of 2000 and a fraction of 0.25
     * give 500. A fraction of 0.0 maps to index 0, and 1.0 maps to the index a PageCursor reports
     * for the last paragraph. Any other fraction maps to the line index of the paragraph that
     * holds the char offset. The index is encoded in the paragraph slot under
     * this.getChapterIndex().
     */
    private TextPosition computeQTextPosition(int chapter, double pageOffset) {
        EpubTextModel currentModel = getTextModelAt(chapter);
        if (currentModel == null) {
            // A chapter with no loaded model gives an empty TextPosition.
            return new TextPosition();
        }
        int lineIndex;
        long charOffset = (long) (currentModel.getTextLength(currentModel.getParagraphCount() - 1) * pageOffset);
        if (pageOffset == 0.0) {
            lineIndex = 0;
        } else if (pageOffset == 1.0) {
            PageCursor cursor = new PageCursor(
                    Paragraph.getParagraph(
                            currentModel,
                            currentModel.getParagraphCount() - 1));
            lineIndex = cursor.getParagraphIndex();
        } else {
            int paragraphIndex = currentModel.findParagraphIndex((int) charOffset);
            lineIndex = Paragraph.getLineIndexOf(currentModel, paragraphIndex);
        }
        long offset = EpubUtils.encodePosition(this.getChapterIndex(), lineIndex, 0, 0);
        TextPosition textPosition = new TextPosition();
        textPosition.setCharOffset(offset);
        return textPosition;
    }

    @Override
    public TextPosition getQTextPosition(double progress) {

        // First maps progress to a chapter and a fraction; that chapter's model then supplies the
        // in-chapter indices decoded below.
        Pair<Integer, Double> progressPosition = getProgressPosition(progress);

        TextPosition qTextPosition = new TextPosition();


        TextPosition endPagePositionL = computeQTextPosition(progressPosition.first, progressPosition.second);


        int endPageParaIndex = EpubUtils.getParagraphIndex(endPagePositionL.getCharOffset());
        int endPageElemIndex = EpubUtils.getElementIndex(endPagePositionL.getCharOffset());
        int endPageCharOffset = EpubUtils.getCharIndex(endPagePositionL.getCharOffset());

        // The chapter from progressPosition, whose model gave the in-chapter part, replaces the current
        // chapter that computeQTextPosition encodes.
        long charOffset = EpubUtils.encodePosition(progressPosition.first, endPageParaIndex, endPageElemIndex, endPageCharOffset);

        qTextPosition.setCharOffset(charOffset);

        return qTextPosition;
    }

    @Override
    public boolean isChapterLoaded(int chapterIndex) {
        // True when the paginator holds a cache entry for that chapter.
        return paginator.getChapterEntry(chapterIndex) != null;
    }

    @Override
    public void releaseResources() {
        //清理资源
        Resource.clearCache();
        ZipEntryResource.clearZipCache();
        ImageSource mCachedData = ImageCache.getInstance();
        if (mCachedData != null) {
            ((ImageCache) mCachedData).clearAll();
        }
        PageViewState.reset();
        StyleManager.release();
        CachedBitmap.release();
        ViewCache.clear();
        PageCountRegistry.getInstance().clearAllEntries();
    }

    @Override
    public EPubChapter findChapter(TextPosition position) {
        // Delegates to EPubChapter.findEPubChapter over the catalog's chapter list, which also
        // writes the found chapter's one-based ID.
        return this.getBook() != null ? EPubChapter.findEPubChapter(this.getBook().getChapters(), position) : null;
    }

    @Override
    public ChapterCatalog getBook(){
        return epubBook;
    }
}

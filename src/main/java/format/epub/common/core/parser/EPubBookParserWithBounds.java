/*
 * Limits next/previous navigation to neighbouring chapters that share the catalog's chapter ID
 * with the current index. Each check compares getChapterId at the current index and at its
 * neighbour, and only on a match does it defer to the base class's file-name test. Because the
 * base openChapter, moveNext and movePrev call these overrides, the window stops filling at an ID
 * boundary.
 */
package format.epub.common.core.parser;

import format.epub.common.bookmodel.BookCache;
import format.epub.common.bookmodel.ChapterCatalog;

/**
 * 只在章节ID相同的范围内切换上一/下一章
 */
public class EPubBookParserWithBounds extends EPubBookParser{
    @Override
    public boolean hasNext() {
        boolean result = false;
        ChapterCatalog epubBook = getBook();
        BookCache currentPage = getCurrentChapterInfo();

        if (epubBook != null && currentPage != null)
        {
            int chapterIndex = getChapterIndex();
            // Example: with IDs 3, 3 and 4 at indexes 0 to 2, hasNext can be true at index 0 but
            // is false at index 1.
            if (epubBook.getChapterId(chapterIndex) == epubBook.getChapterId(chapterIndex+1)){
                result = super.hasNext();
            }
        }
        return result;
    }

    @Override
    public boolean hasPrev() {
        boolean result = false;
        ChapterCatalog epubBook = getBook();
        BookCache currentPage = getCurrentChapterInfo();

        if (epubBook != null && currentPage != null)
        {
            int chapterIndex = getChapterIndex();
            if (epubBook.getChapterId(chapterIndex) == epubBook.getChapterId(chapterIndex-1)){
                result = super.hasPrev();
            }
        }
        return result;
    }
}

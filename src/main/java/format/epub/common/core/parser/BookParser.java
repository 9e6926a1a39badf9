/*
 * Defines what the reader asks of a book parser. It opens or parses a book with page-count and
 * chapter listeners, and it moves between chapters by index, by content reference or by
 * next/previous step. It also converts between whole-book progress, in-chapter offsets and encoded
 * text positions. Chapter data is handed out as BookCache entries and EpubTextModel instances, and
 * releaseResources ends the session.
 */
package format.epub.common.core.parser;

import android.util.Pair;

import com.qq.reader.readengine.kernel.TextPosition;

import format.epub.common.book.BookApi;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.bookmodel.BookCache;
import format.epub.common.bookmodel.ChapterCatalog;
import format.epub.common.bookmodel.PageCountManager;
import format.epub.common.text.model.EpubTextModel;

/**
 * 书籍解析器接口类
 */
public interface BookParser {
    
    /**
     * Opens the book and moves to the given chapter index; the result says whether that chapter
     * opened.
     */
    boolean openBookAt(BookApi book, int chapter, PageCountManager.PageCountListener listener, ChapterListener chapterListener);

    /**
     * Prepares the book and its pagination without necessarily opening a chapter.
     */
    boolean parseBook(BookApi book, PageCountManager.PageCountListener listener, ChapterListener chapterListener);
    
    void setListener(PageCountManager.PageCountListener listener);

    /*
    * 获取当前章节的页码范围
    * @return chapter range(start page index ,end page index)
    */
    Pair<Integer, Integer> getChapterPageRange();

    /*
    * 获取指定章节的页码范围
    * @param chapterIndex 章节索引
    * @return chapter range(start page index ,end page index)
    */
    Pair<Integer, Integer> getPageRange(int chapterIndex);

    /**
     * Opens the chapter whose content reference resolves to a path in the book.
     */
    boolean openChapterByRef(String contentRef);
    
    boolean openChapter(int chapterIndex);

    /*
    * 获取当前章节某段落中的进度
    * @return 该某段落在当前章节的进度百分比
    */
    Double getPageProgress(double offset);
    
    int getChapterIndex();

    /*
    * 计算章节内某偏移量所在的位置
    * @param chapterIndex 章节序号
    * @param offset 章节内偏移量
    * @return 编码后的位置（章节、段落、行）
    */
    long computeCharPosition(int chapterIndex, int offset);

    TextPosition getQTextPosition(double progress);
    
    EpubTextModel getTextModelAt(int index);
    
    void moveNext();

    int getPageCountAt(int index);
    
    void movePrev();
    
    EpubTextModel getCurrentTextModel();

    boolean isChapterLoaded(int chapterIndex);

    int getChapterCount();

    boolean hasNext();

    BookCache peekNext();

    boolean hasPrev();

    BookCache getCurrentChapterInfo();

    int getCurrentPageCount();

    ChapterCatalog getBook();

    void releaseResources();

    /**
     * Maps a text position back to its chapter entry, or returns null.
     */
    EPubChapter findChapter(TextPosition textPosition);
}

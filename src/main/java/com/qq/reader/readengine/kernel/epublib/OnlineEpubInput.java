/*
 * Adapts an EpubPageEngine to the parser and position interfaces the reading kernel uses. Most
 * calls pass straight through to epubLoader. The rest decode packed char offsets into page-file
 * indices and look up chapter ids, anchors and progress in epubLoader's ChapterCatalog. openFileAt
 * records whether the next normalize replaces a position's offset with a remembered seek position.
 * open, openAt and openFileAt keep an optional MultiFileManager sized and switched.
 */
package com.qq.reader.readengine.kernel.epublib;

import android.text.TextUtils;
import android.util.Pair;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.fileparse.PositionNavigator;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.model.MultiFileManager;
import format.epub.common.bookmodel.BookCache;
import format.epub.common.bookmodel.ChapterCatalog;
import format.epub.common.bookmodel.ChapterLookup;
import format.epub.common.bookmodel.PageCountManager.PageCountListener;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.core.parser.EPubBookParserWithBounds;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.EpubUtils;

import java.io.FileNotFoundException;
import java.util.List;

public class OnlineEpubInput extends BaseFileParser implements PositionNavigator, EpubEngine {
    /**
     * Set by openFileAt when no chapter name is given; normalize then uses seekPosition's offset.
     */
    private boolean seekFromStart = false;
    private EpubPageEngine epubLoader;
    /**
     * Optional; while it is null, file creation and file switching are skipped.
     */
    private MultiFileManager fileMap;
    private TextPosition seekPosition;

    public OnlineEpubInput(BookInfo book) {
        // bookModel is the field inherited from BaseFileParser.
        this.bookModel = book;
        this.epubLoader = new EpubPageEngine(book);
        this.epubLoader.setLayoutEngine(new EPubBookParserWithBounds());
    }

    @Override
    public boolean hasMore() {
        return this.epubLoader.hasMore();
    }

    @Override
    public boolean isValid() {
        // Always false; duplicate hands back this same instance, so any copy shares one loader.
        return false;
    }

    @Override
    public BaseFileParser duplicate() throws Exception {
        return this;
    }

    @Override
    public long getFileLength() {
        return 0L;
    }

    @Override
    public void reset() {
        this.epubLoader.reset();
    }

    @Override
    public Pair<Integer, Integer> getCurrentPosition() {
        return this.epubLoader.getCurrentPosition();
    }

    @Override
    public Pair<Integer, Integer> getPageSpan(int chapterIndex) {
        return this.epubLoader.getPageSpan(chapterIndex);
    }

    @Override
    public int getPageCount() {
        return this.epubLoader.getPageCount();
    }

    @Override
    public boolean hasTitle(String charset) {
        return this.epubLoader.hasTitle(charset);
    }

    @Override
    public boolean isPageValid(int pageCount) {
        return this.epubLoader.isPageValid(pageCount);
    }

    @Override
    public boolean openAt(int pageCount, PageCountListener listener, ChapterListener chapterListener) {
        // File slots are created only after a successful open, sized by the catalog's path count.
        boolean ret = this.epubLoader.openAt(pageCount, listener, chapterListener);
        if (ret) {
            this.createMultiFile();
        }

        return ret;
    }

    @Override
    public boolean open(PageCountListener listener, ChapterListener onlineParagraphListener) {
        boolean ret = this.epubLoader.open(listener, onlineParagraphListener);
        if (ret) {
            this.createMultiFile();
        }

        return ret;
    }

    private void createMultiFile() {
        if (this.fileMap != null) {
            this.fileMap.createMulitFile(this.epubLoader.getLayoutInfo().getPathCount());
        }

    }

    @Override
    public TextPosition normalize(TextPosition position) {
        // After openFileAt with no chapter name, the offset is replaced by the remembered seek
        // position before the lookups run.
        if (this.seekFromStart) {
            position.setCharOffset(this.seekPosition.getCharOffset());
        }

        // The page-file index is decoded from the packed offset; without a catalog, only the
        // offset change applies.
        int curPageIndex = EpubUtils.getChapterIndex(position.getCharOffset());
        if (this.epubLoader.getLayoutInfo() != null) {
            position.setAnchor(this.epubLoader.getLayoutInfo().getChapterUuid(curPageIndex));
            position.setChapterOffset(this.epubLoader.getLayoutInfo().getChapterId(curPageIndex), position.getCharOffset());
        }

        return position;
    }

    public EPubChapter getChapter(TextPosition pos) {
        return this.epubLoader.findChapter(pos);
    }

    @Override
    public EpubTextModel getCurrentPage() {
        return this.epubLoader.getCurrentPage();
    }

    @Override
    public EpubTextModel getPageAt(int pageCount) {
        return this.epubLoader.getPageAt(pageCount);
    }

    @Override
    public void release() {
        this.epubLoader.release();
    }

    @Override
    public int getChapterCount() {
        return this.epubLoader.getChapterCount();
    }

    @Override
    public Double getRatio(double chapterProgress, TextPosition position) {
        // Computes overall progress as completed chapters over the catalog's chapter count, plus
        // one 1/getChapterCount share per earlier page file of the same chapter, plus
        // chapterProgress scaled by that share. For example, chapter id 3 of 10 catalog chapters,
        // getChapterCount 20, two earlier page files and chapterProgress 0.5 give 0.2 + 0.1 +
        // 0.025 = 0.325. A missing catalog, or a chapter id of 0 or less, gives 0.
        if (this.getChapterCatalog() == null) {
            return 0.0;
        } else {
            EPubChapter chapter = this.getChapter(position);
            int chapterIndex = -1;
            if (chapter != null) {
                chapterIndex = chapter.getChapterId();
            }

            if (chapterIndex <= 0) {
                return 0.0;
            } else {
                double preProgress = (double)(chapterIndex - 1) / this.getChapterCatalog().getChapters().size();
                double curProgress = 0.0;
                int curPageIndex = EpubUtils.getChapterIndex(position.getCharOffset());

                int i;
                // Walks back while the previous page file maps to the same chapter id as the
                // starting one.
                for(i = this.getChapterCatalog().getChapterId(curPageIndex); curPageIndex >= 0 && i == this.getChapterCatalog().getChapterId(curPageIndex - 1); --curPageIndex) {
                    curProgress += 1.0 / this.getChapterCount();
                }

                curProgress += chapterProgress / this.getChapterCount();
                return curProgress + preProgress;
            }
        }
    }

    @Override
    public int getPageIndex(int curPageCount) {
        return this.epubLoader.getPageIndex(curPageCount);
    }

    @Override
    public boolean isLoaded() {
        return this.epubLoader.isLoaded();
    }

    @Override
    public int indexOf(TextPosition position) {
        // Without a catalog, this logs an error and returns 0.
        if (this.epubLoader.getLayoutInfo() == null) {
            Logger.e("ReadOnlineEpubInput", "NullPointerException:mEPubInput.getContentModel() is a null object reference");
            return 0;
        } else {
            int curPageIndex = EpubUtils.getChapterIndex(position.getCharOffset());
            return this.epubLoader.getLayoutInfo().getChapterId(curPageIndex);
        }
    }

    @Override
    public TextPosition getPosition(double relativeOffset) {
        List<EPubChapter> chapterList = this.epubLoader.getLayoutInfo().getChapters();
        int chapterCount = chapterList.size();
        // Maps a fraction of the book to a chapter by count. For example, with 8 chapters, 0.5
        // gives index 4, exactly 1.0 gives the last index, 7, and results outside 0..7 are clamped
        // into that range.
        int chapterIndex = relativeOffset == 1.0 ? chapterCount - 1 : (int)(chapterCount * relativeOffset);
        chapterIndex = Math.max(0, Math.min(chapterCount - 1, chapterIndex));
        TextPosition pos = chapterList.get(chapterIndex).getQtextPosition();
        int pageIndex = EpubUtils.getChapterIndex(pos.getCharOffset());
        pos.setAnchor(this.epubLoader.getLayoutInfo().getChapterUuid(pageIndex));
        pos.setChapterOffset(this.epubLoader.getLayoutInfo().getChapterId(pageIndex), pos.getCharOffset());
        return pos;
    }

    @Override
    public TextPosition getNextPosition(TextPosition iPosition) {
        int curPageIndex = EpubUtils.getChapterIndex(iPosition.getCharOffset());
        TextPosition nextPosition = new TextPosition();
        // The next position is the start of the following page file; when the catalog returns -1
        // for that file, the chapter index becomes the current one plus one.
        long nextPageStart = EpubUtils.encodePosition(curPageIndex + 1, 0, 0, 0);
        nextPosition.setCharOffset(nextPageStart);
        int chapterIndex = this.epubLoader.getLayoutInfo().getChapterId(curPageIndex + 1);
        nextPosition.setChapterOffset(chapterIndex == -1 ? iPosition.getChapterIndex() + 1 : chapterIndex, nextPageStart);
        return nextPosition;
    }

    @Override
    public TextPosition getPrevPosition(TextPosition iPosition) {
        int curPageIndex = EpubUtils.getChapterIndex(iPosition.getCharOffset());
        TextPosition nextPosition;
        // The first page file has no previous position, so null is returned.
        if (curPageIndex == 0) {
            nextPosition = null;
        } else {
            nextPosition = new TextPosition();
            long nextPageStart = EpubUtils.encodePosition(curPageIndex - 1, 0, 0, 0);
            nextPosition.setCharOffset(nextPageStart);
            nextPosition.setChapterOffset(this.epubLoader.getLayoutInfo().getChapterId(curPageIndex - 1), nextPageStart);
        }

        return nextPosition;
    }

    @Override
    public ChapterLookup getBookInfo() {
        return this.epubLoader.getLayoutInfo().getChapterLookup();
    }

    @Override
    public int getTotalPages() {
        return this.epubLoader.getTotalPages();
    }

    @Override
    public void setListener(PageCountListener pageObserver) {
        this.epubLoader.setListener(pageObserver);
    }

    @Override
    public long getCharOffset(int chapterCount, int pageCount) {
        return this.epubLoader.getCharOffset(chapterCount, pageCount);
    }

    @Override
    public BookCache getChapters() {
        return this.epubLoader.getChapters();
    }

    @Override
    public boolean isParsed() {
        return this.epubLoader.isParsed();
    }

    @Override
    public BookCache getBookmarks() {
        return this.epubLoader.getBookmarks();
    }

    public ChapterCatalog getChapterCatalog() {
        return this.epubLoader.getLayoutInfo();
    }

    @Override
    public boolean isLastPage(int pageCount) {
        return this.epubLoader.isLastPage(pageCount);
    }

    public void setFileMap(MultiFileManager fileMap1) {
        this.fileMap = fileMap1;
    }

    @Override
    public boolean openFileAt(String chapterName, TextPosition position) throws FileNotFoundException {
        // TextUtils.isEmpty treats null and empty alike, and both make normalize use the given
        // position.
        if (TextUtils.isEmpty(chapterName)) {
            this.seekFromStart = true;
            this.seekPosition = position;
        } else {
            this.seekFromStart = false;
        }

        boolean ret;
        int curPageIndex = EpubUtils.getChapterIndex(position.getCharOffset());
        // The result reports only whether the page file holding the position is valid; the
        // MultiFileManager switch happens either way.
        ret = this.epubLoader.isPageValid(curPageIndex);
        int chapterIndex = position.getChapterIndex();
        if (this.fileMap != null) {
            this.fileMap.switchFile(chapterIndex);
        }

        return ret;
    }
}

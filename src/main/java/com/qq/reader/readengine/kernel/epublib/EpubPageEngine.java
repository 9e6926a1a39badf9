/*
 * Adapts a BookParser to the EpubEngine interface and to BaseFileParser. Opening reads the BookApi
 * metadata and creates the cover first. It then asks the parser to parse the whole book or to open
 * it at a chapter, and keeps the outcome in a success flag. Nearly every other method forwards one
 * call to the current parser. The constructor installs an EPubBookParser, and setLayoutEngine can
 * replace it.
 */
package com.qq.reader.readengine.kernel.epublib;

import android.util.Pair;

import com.qq.reader.readengine.fileparse.BaseFileParser;
import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.BookInfo;

import format.epub.common.bookmodel.BookCache;
import format.epub.common.bookmodel.ChapterCatalog;
import format.epub.common.bookmodel.PageCountManager.PageCountListener;
import format.epub.common.book.BookApi;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.core.parser.BookParser;
import format.epub.common.core.parser.EPubBookParser;
import format.epub.common.text.model.EpubTextModel;

public class EpubPageEngine extends BaseFileParser implements EpubEngine {

	/**
	 * All delegated calls go to this parser, so swapping it through setLayoutEngine redirects
	 * every query after that point.
	 */
	private BookParser layoutEngine;
	/**
	 * Outcome of the most recent open or openAt call; false until one succeeds.
	 */
	private boolean success = false;

	public EpubPageEngine(BookInfo bookInfo) {
		this.bookModel = bookInfo;
		layoutEngine = new EPubBookParser();
	}

	/**
	 * Metadata is read and the cover created before opening at the chapter. The finally block
	 * returns success, so any Throwable is printed and not rethrown. A failed call clears the
	 * flag and returns false.
	 */
	@Override
	public boolean openAt(int chapterIndex,
			PageCountListener pageCountListener, ChapterListener chapterListener) {
		try {
			// The cast requires the book model given to the constructor to be a BookApi; if it is
			// not, the ClassCastException is caught below and false is returned.
			BookApi bookApi = (BookApi) this.getBookModel();
			bookApi.readMetaInfo();
			bookApi.createBookCover();
			success = layoutEngine.openBookAt(bookApi, chapterIndex,pageCountListener, chapterListener);
		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		} finally {
			return success;
		}
	}

	/**
	 * Same sequence as openAt, except the parser parses the whole book. The return inside finally
	 * hands back success even after a caught Throwable, so callers see false and never an
	 * exception.
	 */
	@Override
	public boolean open(PageCountListener pageCountListener,
			ChapterListener chapterListener) {
		try {
			BookApi bookApi = (BookApi) this.getBookModel();
			bookApi.readMetaInfo();
			bookApi.createBookCover();
			success = layoutEngine.parseBook(bookApi, pageCountListener,
					chapterListener);
		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		} finally {
			return success;
		}
	}

	public void setLayoutEngine(BookParser layoutEngine) {
		this.layoutEngine = layoutEngine;
	}

	@Override
	public Pair<Integer, Integer> getCurrentPosition() {
		return layoutEngine.getChapterPageRange();
	}

	@Override
	public Pair<Integer, Integer> getPageSpan(int page) {
		return layoutEngine.getPageRange(page);
	}

	/**
	 * The value comes from the parser's chapter index, not from a page total.
	 */
	@Override
	public int getPageCount() {

		return layoutEngine.getChapterIndex();
	}

	@Override
	public boolean hasTitle(String chapter) {
		return layoutEngine.openChapterByRef(chapter);
	}

	@Override
	public boolean isPageValid(int chapter) {
		return layoutEngine.openChapter(chapter);
	}

	/**
	 * Only pageCount reaches the parser; the position argument is not used.
	 */
	@Override
	public Double getRatio(double pageCount, TextPosition position) {
		return layoutEngine.getPageProgress(pageCount);
	}

	/**
	 * Returns this same instance, so the result shares the parser and success flag with the
	 * original.
	 */
	@Override
	public BaseFileParser duplicate() {
		return this;
	}

	/**
	 * Steps the parser forward with moveNext; release below steps it back with movePrev.
	 */
	@Override
	public void reset() {
		layoutEngine.moveNext();
	}

	@Override
	public void release() {
		layoutEngine.movePrev();
	}

	@Override
	public void setListener(PageCountListener listener) {
		layoutEngine.setListener(listener);
		
	}

	@Override
	public EpubTextModel getCurrentPage() {
		return layoutEngine.getCurrentTextModel();
	}

	@Override
	public int getChapterCount() {
		return layoutEngine.getChapterCount();
	}

	@Override
	public EpubTextModel getPageAt(int position) {
		return layoutEngine.getTextModelAt(position);
	}

	@Override
	public int getPageIndex(int pageIndex) {
		return layoutEngine.getPageCountAt(pageIndex);
	}

	@Override
	public boolean isLoaded() {
		return layoutEngine.hasNext();
	}

	@Override
	public BookCache getChapters() {
		return layoutEngine.peekNext();
	}

	@Override
	public boolean isParsed() {
		return layoutEngine.hasPrev();
	}

	@Override
	public BookCache getBookmarks() {
		return layoutEngine.getCurrentChapterInfo();
	}

	@Override
	public int getTotalPages() {
		return layoutEngine.getCurrentPageCount();
	}

	/**
	 * Releases the parser's resources as a side effect and then reports true in every case.
	 */
	@Override
	public boolean hasMore() {
		layoutEngine.releaseResources();
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * The length comes from the book model, not from the parser.
	 */
	@Override
	public long getFileLength() {
		return this.bookModel.getLength();
	}

	@Override
	public long getCharOffset(int chapter, int pos) {
		return layoutEngine.computeCharPosition(chapter, pos);
	}

	@Override
	public boolean isLastPage(int chapter) {
		return layoutEngine.isChapterLoaded(chapter);
	}

	/**
	 * Hands back the given position unchanged.
	 */
	@Override
	public TextPosition normalize(TextPosition pos) {
		return pos;
	}

	@Override
	public TextPosition getPosition(double progress) {
		return layoutEngine.getQTextPosition(progress);
	}

	public ChapterCatalog getLayoutInfo() {
		return layoutEngine.getBook();
	}

	public EPubChapter findChapter(TextPosition textPosition) {
		return layoutEngine.findChapter(textPosition);
	}


	
	
}

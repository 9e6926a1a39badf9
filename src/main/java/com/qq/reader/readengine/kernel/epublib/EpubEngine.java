/*
 * Declares what a paged EPUB engine offers callers: opening a book, whole or at one chapter, with
 * page-count and chapter listeners, then reading page text models, turning chapter and char
 * indices into offsets, mapping progress to positions, and reaching the book model and its caches.
 */
package com.qq.reader.readengine.kernel.epublib;

import android.util.Pair;

import com.qq.reader.readengine.kernel.TextPosition;
import com.qq.reader.readengine.model.BookInfo;

import format.epub.common.bookmodel.BookCache;
import format.epub.common.bookmodel.PageCountManager.PageCountListener;
import format.epub.common.chapter.ChapterListener;
import format.epub.common.text.model.EpubTextModel;

public interface EpubEngine{

	public abstract EpubTextModel getCurrentPage();
	
	void reset();
	
	void release();

	EpubTextModel getPageAt(int position);

	long getCharOffset(int chapter, int charIndex);

	int getPageIndex(int pageIndex);

	boolean isLastPage(int chapter);

	Pair<Integer, Integer> getCurrentPosition();

	Pair<Integer, Integer> getPageSpan(int page);

	/**
	 * EpubPageEngine returns false from both open methods when parsing fails or throws, instead of
	 * passing the error on.
	 */
	boolean openAt(int chapterIndex, PageCountListener pageCountListener, ChapterListener chapterListener);

	boolean open(PageCountListener pageCountListener, ChapterListener chapterListener);

	int getPageCount();

	boolean hasTitle(String chapter);

	boolean isPageValid(int target);

	TextPosition normalize(TextPosition pos);

	TextPosition getPosition(double progress);

	Double getRatio(double start, TextPosition end);

	void setListener(PageCountListener api);

	int getChapterCount();

	BookInfo getBookModel();

	boolean isLoaded();

	BookCache getBookmarks();

	boolean isParsed();

	BookCache getChapters();

	int getTotalPages();
}

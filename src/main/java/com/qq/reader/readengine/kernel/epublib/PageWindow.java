/*
 * Holds a sliding window of laid-out lines split across frontPages and backPages, which are
 * addressed as one sequence. An index below the size of frontPages reads from frontPages; any
 * other index reads backPages at that index minus the size. firstIndex and lastIndex mark the
 * visible span, moveFirst and moveLast shift them, and fillPage copies the span into a PageLayout.
 * appendPages and prependPages add layouts at either end and recycle the list on the far side once
 * the window has left it.
 */
package com.qq.reader.readengine.kernel.epublib;

import format.epub.view.LineInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageWindow {
	private int firstIndex;
	private int lastIndex;
	private List<LineInfo> frontPages = Collections
			.synchronizedList(new ArrayList<LineInfo>());
	private List<LineInfo> backPages = Collections
			.synchronizedList(new ArrayList<LineInfo>());

	/**
	 * Layouts in the first half (integer division) go to frontPages and the rest to backPages. For
	 * example, 5 layouts put layouts 0–1 in front and 2–4 in back, and a single layout goes to
	 * front. Nothing is cleared first.
	 */
	public void distribute(List<PageLayout> pageInfos) {
		int length = pageInfos.size();
		for (int i = 0; i < length; i++) {
			PageLayout pageInfo = pageInfos.get(i);
			if (i < length / 2 || length == 1) {
				frontPages.addAll(pageInfo.getPages());
			} else {
				backPages.addAll(pageInfo.getPages());
			}
		}
	}

	public void clear2() {
		this.frontPages.clear();
		this.backPages.clear();
		firstIndex = lastIndex = 0;
	}

	public int count() {
		return frontPages.size() + backPages.size();
	}
	/**
	 * A move of 0 advances lastIndex only while a page exists beyond it. Any other value steps it
	 * back unconditionally.
	 */
	boolean moveLast(int move) {
		if (move == 0) {
			if (lastIndex + 1 >= count()) {
				return false;
			}
			lastIndex++;
		} else {
			lastIndex--;
		}
		return true;
	}
	/**
	 * A move of 0 advances firstIndex unconditionally. Any other value steps it back only if the
	 * result stays at or above 0.
	 */
	boolean moveFirst(int move) {
		if (move == 0) {
			firstIndex++;
		} else {
			if (firstIndex - 1 < 0) {
				return false;
			}
			firstIndex--;
		}
		return true;
	}
	public LineInfo firstPage() {
		return pageAt(firstIndex);
	}
	public LineInfo lastPage() {
		return pageAt(lastIndex);
	}
	/**
	 * Rebuilds the page list from firstIndex to lastIndex inclusive, skipping null slots. Because
	 * of the else-if, a one-page span sets only the start cursor.
	 */
	public void fillPage(PageLayout pageInfo) {
		pageInfo.getPages().clear();
		for (int i = firstIndex; i <= lastIndex; i++) {
			LineInfo page = pageAt(i);
			if (page != null) {
				pageInfo.getPages().add(page);
				if(i==firstIndex){
					pageInfo.getStartCursor().setCursor(page.getStartCursor());
				}else if(i==lastIndex){
					pageInfo.getEndCursor().setCursor(page.getEndCursor());
				}
			}
		}
	}
	/**
	 * When firstIndex has moved past frontPages, both indices drop by its size, backPages becomes
	 * frontPages, and the old front list is cleared for reuse. For example, with sizes 10/10 and
	 * indices 12..15, they become 2..5. lastIndex then grows by one however many lines were added.
	 */
	public int appendPages(List<PageLayout> pageInfos) {
		if (pageInfos.size() > 0) {
			if (firstIndex >= frontPages.size()) {
				lastIndex -= frontPages.size();
				firstIndex -= frontPages.size();
				List<LineInfo> temp = frontPages;
				frontPages = backPages;
				backPages = temp;
				backPages.clear();
			}
			for (PageLayout pageInfo : pageInfos) {
				backPages.addAll(pageInfo.getPages());
			}
			lastIndex++;
		}
		return lastIndex;
	}
	/**
	 * When lastIndex is still inside frontPages, backPages is dropped and the new lines become
	 * frontPages, with firstIndex on their last line. Otherwise the lines are inserted in order at
	 * the head, and both indices shift by the count added, which leaves firstIndex one before the
	 * old start.
	 */
	public int prependPages(List<PageLayout> pageInfos) {
		int pageCount = pageInfos.size();
		if (pageCount > 0) {
			if (lastIndex < frontPages.size()) {
				List<LineInfo> temp = backPages;
				backPages = frontPages;
				frontPages = temp;
				frontPages.clear();
				for (PageLayout pageInfo : pageInfos) {
					frontPages.addAll(pageInfo.getPages());
				}
				firstIndex = frontPages.size() - 1;
				lastIndex += frontPages.size();
			} else {
				int oldCount = frontPages.size();
				for (int i = pageCount - 1; i >= 0; i--) {
					PageLayout pageInfo = pageInfos.get(i);
					frontPages.addAll(0, pageInfo.getPages());
				}
				int newCount = frontPages.size() - oldCount;
				firstIndex += newCount - 1;
				lastIndex += newCount;
			}
		}
		return firstIndex;

	}
	/**
	 * Indices past the end of backPages give null; a negative index reaches frontPages.get and
	 * throws.
	 */
	public LineInfo pageAt(int i) {
		LineInfo page = null;
		int v = frontPages.size();
		if (i >= v) {
			i -= v;
			if (i < backPages.size()) {
				page = backPages.get(i);
			}
		} else {
			page = frontPages.get(i);
		}
		return page;
	}
	public int getFirstIndex() {
		return firstIndex;
	}
	public void setFirstIndex(int firstIndex) {
		this.firstIndex = firstIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}
	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}
	
}

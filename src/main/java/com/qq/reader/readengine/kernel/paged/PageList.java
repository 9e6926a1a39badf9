/*
 * Ordered list of PageItems backing a TextPage, with a current index, a progress value and dirty
 * and locked flags that callers set and read. Each page passes PageValidator before it is added at
 * either end, and getPageHolder serves pages by position. checkState is true exactly when at least
 * one page is held.
 */
package com.qq.reader.readengine.kernel.paged;

import com.qq.reader.readengine.fileparse.PageValidator;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.LineHolder;

import java.util.ArrayList;
import java.util.List;

public class PageList extends TextPage {

	public float progress = 0.0f;

	private boolean dirty = false;
	private boolean locked = false;

	private List<PageItem> pages = new ArrayList<PageItem>();
	private int currentIndex;

	@Override
	public LineHolder getPageHolder(int current_pos) {
		return getPageItem(current_pos);
	}

	public boolean hasPages() {
		return pages.size() > 0;
	}

	public void addPage(PageItem page) {
		PageValidator.validate(page);
		pages.add(page);
	}

	public void insertPage(PageItem page) {
		PageValidator.validate(page);
		pages.add(0, page);
	}

	/**
	 * On an empty list the index is -1 and the call throws, as removeFirst does.
	 */
	public void removeLast() {
		pages.remove(getPageCount() - 1);
	}

	public void removeFirst() {
		pages.remove(0);
	}

	public void clearPages() {
		pages.clear();
	}

	@Override
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * pos is not checked here; out-of-range values throw from the list.
	 */
	public PageItem getPageItem(int pos) {
		return pages.get(pos);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	@Override
	public boolean checkState() {
		return hasPages();
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

}

/*
 * Wraps one PageLine as a page tied to a ParseState, deriving start and end TextPositions from the
 * line's timestamp pair. A positive index turns the pair into chapter offsets under that index; an
 * index of 0 or below makes them plain char offsets. contains tests against that inclusive span,
 * while positions is a separate array filled through setPositions.
 */
package com.qq.reader.readengine.kernel.paged;

import com.qq.reader.readengine.fileparse.ParseState;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.kernel.TextPosition;

import format.epub.view.TextElementArea;

import java.util.ArrayList;
import java.util.List;

public class PageItem extends LineHolder {
	List<TextElementArea> lines = new ArrayList<TextElementArea>();
	public TextPosition[] positions;
	public int index;
	private ParseState chapter;
	private TextPosition startPos;
	private TextPosition endPos;

	public PageItem(ParseState book, PageLine pageInfo, int index) {
		this.line = pageInfo;
		this.index = index;
		this.chapter = book;

		startPos = new TextPosition();
		endPos = new TextPosition();
		// range[0] and range[1] are both read, so getTimestamps must return at least two values.
		long[] range = line.getTimestamps();
		if (index > 0) {
			startPos.setChapterOffset(index, range[0]);
			endPos.setChapterOffset(index, range[1]);
		} else {
			startPos.setCharOffset(range[0]);
			endPos.setCharOffset(range[1]);
		}
	}

	public ParseState getChapter() {
		return chapter;
	}

	/**
	 * @return the lines
	 */
	public List<TextElementArea> getLines() {
		return lines;
	}

	public void setPositions(TextPosition[] positions) {
		this.positions = positions;
	}

	public TextPosition[] getPositions() {
		return positions;
	}

	/**
	 * positions must already be set and non-empty; both of its ends are read directly.
	 */
	public TextPosition getFirstPosition() {
		return positions[0];
	}

	public TextPosition getLastPosition() {
		return positions[positions.length - 1];
	}

	public TextPosition getStartPosition() {
		return startPos;
	}

	public TextPosition getEndPosition() {
		return endPos;
	}

	public String getTitle() {
		return line.getText();
	}

	/**
	 * Inclusive at both ends, comparing against the positions built in the constructor.
	 */
	public boolean contains(TextPosition position) {
		return position.compareWith(startPos) >= 0
				&& position.compareWith(endPos) <= 0;
	}
}

/*
 * Mutable holder of an inclusive integer range plus a cursor, a long offset, a total and a
 * completion flag; only start, end, cursor and offset can be read back.
 */
package com.qq.reader.readengine.kernel.paged;

public class IndexRange {
	private int start;
	private int end;
	private boolean complete;
	private int cursor;
	private long offset;
	private int total;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * The range includes both ends, so start 3 and end 7 give 5.
	 */
	public int getLength() {
		return end - start + 1;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean contains(int i) {
		return i >= start && i <= end;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}

/*
 * A list adapter that shows bookmarks as chapter rows and highlights the row at curIndex.
 * getChapterPosition scans the marks held by LocalMarkManager, not this adapter's list, so the two
 * must be in the same order for the highlight to land on the right row. Every row shows as
 * downloaded and purchased. When the padding mode is 0, the padding array widens the left and
 * right insets.
 */
package com.qq.reader.module.bookchapter.chaptermark;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookchapter.ChapterAdapterItem;
import com.qq.reader.module.bookchapter.ChapterBaseAdapter;
import com.qq.reader.module.bookchapter.LocalMarkManager;

import java.util.ArrayList;
import java.util.Collection;

public class ChapterMarkAdapter extends ChapterBaseAdapter {

	private int paddingMode = 1;

	/**
	 * Read as left = paddings[0] and right = paddings[2], so the array needs at least three
	 * entries.
	 */
	private int[] paddings = null;

	public ChapterMarkAdapter(int paddingType, int[] padding) {
		paddings = padding;
		paddingMode = paddingType;
	}

	private ArrayList<Mark> marks = new ArrayList<Mark>();

	/**
	 * Set by getChapterPosition or setCurrentPosition; getView highlights the row whose position
	 * equals it.
	 */
	private long curIndex;

	/**
	 * 定位章回位置
	 * 
	 * @param encodePosition
	 */
	@Override
	public long getChapterPosition(long encodePosition, int pageOffset) {
		// With start points [0, 100, 200], position 100 gives 1 (exact match). Position 150 stops
		// at 200 and steps back to 1. Position 50 steps back to 0. Position 300 matches nothing
		// and takes the last index, 2.
		Mark[] marks1 = LocalMarkManager.getInstance().toMarkArray();
		long minIndex = 0;
		Mark mark;
		int index = 0;
		long offset = 0;
		boolean loc = false;
		if (marks1 == null || marks1.length == 0) {
			return offset;
		}
		while (index < marks1.length) {
			mark = marks1[index];
			if (mark == null) {
				// A null entry ends the scan and returns 0 without changing curIndex; an empty or
				// null array does the same.
				return offset;
			}

			if (mark.getStartPoint() >= encodePosition) {
				if (mark.getStartPoint() == encodePosition) {
					curIndex = index;
					loc = true;
				} else {
					curIndex = index - 1;
					// Index 0 minus 1 would be -1, so this clamps it up to the first row.
					if (curIndex <= 0)
						curIndex = minIndex;

					loc = true;
				}
				break;
			}
			index++;
		}
		if (!loc) {
			// Every mark starts before the position, so the last row is current.
			offset = marks1.length - 1;
			if (offset <= 0)
				offset = 0;
			curIndex = offset;
		}
		return curIndex;
	}

	@Override
	public int getCount() {
		if (marks == null) {
			return 0;
		}
		synchronized (marks) {
			return marks.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null for out-of-range positions because the inner size check guards the
		// list access.
		if (position <= this.getCount() && position >= 0) {
			synchronized (marks) {
				if (marks.size() > position) {
					return marks.get(position);
				}
			}
		}
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterAdapterItem cai;
		if (convertView == null) {
			cai = (ChapterAdapterItem) LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.chapterlistitem,
					parent, false);
			cai.bindViews();
		} else {
			cai = (ChapterAdapterItem) convertView;
		}
		if (paddings != null) {
			if (paddingMode == 0) {
				// The base inset of 16dp is added to the caller's extra padding; top and bottom
				// keep their current values.
				cai.setPadding(DisplayUtils.dip2px(16.0F) + paddings[0], cai.getPaddingTop(),
						DisplayUtils.dip2px(16.0F) + paddings[2], cai.getPaddingBottom());
			}
		}
		Mark mk = (Mark) getItem(position);
		cai.setText(mk.getDescriptionStr());
		String percentage = mk.getPercentStr();

		cai.setIsDownloaded(true);
		if (curIndex == position)
			cai.setCurChapter(true);
		else
			cai.setCurChapter(false);
		cai.setPurchased(true);

		// Only a percent string of exactly "1" marks the row as free.
		if (percentage != null && percentage.equals("1")) {
			cai.setIsFree(true);
		}
		return cai;
	}

	@Override
	public void addMark(Object obj) {
		if (obj != null && obj instanceof Mark) {
			marks.add((Mark) obj);
		}

	}

	@Override
	public void setCurrentPosition(int curIndex2) {
		curIndex = curIndex2;
	}

	@Override
	public void setAllBought(boolean isPurchased) {
	}

	@Override
	public void clearData() {
		marks.clear();
	}

	@Override
	public void addData(Collection<? extends Object> mks) {
		if (mks != null) {
			// The cast is unchecked; a non-Mark element fails only later, when getItem's result is
			// cast in getView.
			marks.addAll((Collection<? extends Mark>) mks);
		}

	}

	private ArrayList<Integer> markLevels = new ArrayList<Integer>();

	@Override
	public void setMarkLevels(ArrayList<Integer> levels) {
		markLevels = levels;
	}
}

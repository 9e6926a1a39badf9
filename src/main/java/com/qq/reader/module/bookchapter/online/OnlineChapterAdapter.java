/*
 * Backs a chapter-list view for an online book. addData replaces the chapter list, and getView
 * draws each row with its name, whether its cached file exists, whether it is the current chapter,
 * its purchase state and its free flag. The current chapter and purchases come from
 * setCurrentPosition, setBoughtChapterIds and setAllBought.
 */
package com.qq.reader.module.bookchapter.online;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookchapter.ChapterAdapterItem;
import com.qq.reader.module.bookchapter.ChapterBaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OnlineChapterAdapter extends ChapterBaseAdapter {

	private List<OnlineChapter> chapters = new ArrayList<OnlineChapter>();

	/**
	 * Last position found by getChapterPosition. It stays -1 until a match is found and is not
	 * reset when a later search fails.
	 */
	private int selectedIndex = -1;

	private int curChapterId = -1;

	private ArrayList<Integer> purchasedChapterIds;

	private boolean allPurchased = false;

	/**
	 * Only the left and right entries are read, and only when paddingType is 0.
	 */
	private int[] padding = null;// [0]--左, [1]--上, [2]--右, [3]--下

	private int paddingType = 1;// 0 -- padding需要这里指定 , 1
								// --交给父辈,padding在父辈处已经指定

	public OnlineChapterAdapter() {
		this.padding = null;
		this.paddingType = 1;
	}

	public OnlineChapterAdapter(int paddingType, int[] padding) {
		this.padding = padding;
		this.paddingType = paddingType;

	}

	public int getSelectedIndex(int id) {
		return selectedIndex;
	}

	@Override
	public void setAllBought(boolean allPurchased) {
		this.allPurchased = allPurchased;
	}

	@Override
	public long getChapterPosition(long aBookId, int chapterId) {
		// Both parameters are ignored. The search uses curChapterId and runs only when that id
		// lies between 1 and the list size. For id 5 in a 20-chapter list, it returns the position
		// of the chapter whose id is 5.
		if (chapters != null && chapters.size() > 0
				&& curChapterId >= 1 && curChapterId <= chapters.size()) {

			for (int i = 0; i < chapters.size(); i++) {
				if (chapters.get(i).getChapterId() == curChapterId) {
					selectedIndex = i;
					break;
				}
			}
		}
		return selectedIndex;
	}

	@Override
	public int getCount() {
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return (chapters == null || position >= getCount() || position < 0) ? null
				: chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OnlineChapter chapter = (OnlineChapter) getItem(position);
		ChapterAdapterItem v;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(ReaderApplication.getApplicationImp());
			v = (ChapterAdapterItem) inflater.inflate(
					R.layout.chapterlistitem, parent, false);
			v.bindViews();
		} else {
			v = (ChapterAdapterItem) convertView;
		}

		// In mode 0 the row gets the given left and right padding plus 16dp on each side and keeps
		// its own top and bottom. Mode 1 leaves padding to the parent.
		if (paddingType == 0 && padding != null) {
			v.setPadding(padding[0] + DisplayUtils.dip2px(16f), v.getPaddingTop(),
					padding[2] + DisplayUtils.dip2px(16f), v.getPaddingBottom());
		}
		v.setText(chapter.getChapterName()); // 设置章节名字

		String filePath = null;
		// The row shows as downloaded only when a cached file exists at the path for its book id
		// and chapter id.
		filePath = OnlineTagDao.getChapterFilePath(chapter.getBookId() + "",
				chapter.getChapterId());
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				v.setIsDownloaded(true);
			} else {
				v.setIsDownloaded(false);
			}
		} else {
			v.setIsDownloaded(false);
		}
		if (position == curChapterId) {
			v.setCurChapter(true);
		} else {
			v.setCurChapter(false);
		}
		// Purchase ids are matched against the 1-based row number, so position 0 checks id 1.
		if (isPurchased(position + 1)) {
			v.setPurchased(true);
		} else {
			v.setPurchased(false);
		}

		v.setIsFree(chapter.getBooleanIsFree());

		return v;
	}

	@Override
	public void clearData() {
		this.chapters.clear();
	}

	@Override
	public void addData(Collection<? extends Object> chapters) {
		// Replaces the chapters rather than appending to them. The cast assumes the collection
		// holds OnlineChapter elements.
		this.chapters.clear();
		this.chapters.addAll((List<OnlineChapter>) chapters);
	}

	@Override
	public void setBook(Object book) {

	}

	@Override
	public void setCurrentPosition(int curChapterId) {
		this.curChapterId = curChapterId;
	}

	@Override
	public void setBoughtChapterIds(ArrayList<Integer> mPurchasedChapterIds) {
		this.purchasedChapterIds = mPurchasedChapterIds;

	}

	/**
	 * setAllBought(true) makes every row purchased. Otherwise a linear scan runs, returning false
	 * for a null or empty id list.
	 */
	private boolean isPurchased(int chapterId) {
		if (allPurchased)
			return true;
		if (purchasedChapterIds != null && purchasedChapterIds.size() != 0) {
			for (int id : purchasedChapterIds)
				if (id == chapterId)
					return true;
		}
		return false;
	}
}

/*
 * Wraps one online chapter for a purchase list, adding a selection flag and a cached check of
 * whether the chapter's file is already stored locally. The file path is looked up once in the
 * constructor, and the cached flag changes only through refreshFileExists. Equality and hashing
 * use only book id and chapter id, so selection and file state never affect set or map lookups.
 */
package com.qq.reader.cservice.buy.chapter;

import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.module.bookchapter.online.OnlineChapter;

import java.io.File;

public class ChapterItem
{

	private boolean selected;

	private OnlineChapter chapter;

	private File file = null;

	private boolean fileExists = false;

	public ChapterItem(OnlineChapter chapter)
	{
		this.chapter = chapter;
		String filePath = OnlineTagDao.getChapterFilePath("" + this.chapter.getBookId(), this.chapter.getChapterId());
		if (filePath != null)
		{
			file = new File(filePath);
			// This is checked only once here and stays stale until refreshFileExists is called.
			fileExists = file.exists();
		}
	}

	public OnlineChapter getChapter()
	{
		return chapter;
	}

	public String getChapterName()
	{
		return chapter.getChapterName();
	}

	public float getPrice()
	{
		return chapter.getPrice();
	}

	public float getSize()
	{
		return chapter.getSize();
	}

	public int getChapterId()
	{
		return chapter.getChapterId();
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isPayRequired()
	{
		// This is true only for a paid chapter that is not selected; a free chapter gives false
		// whatever the flag.
		return !chapter.getBooleanIsFree() && !selected;
	}

	public boolean isFree()
	{
		return chapter.getBooleanIsFree();
	}

	public boolean isFileExists()
	{
		return fileExists;
	}

	public void refreshFileExists()
	{
		// The file stays null when no path was found, which reports false.
		fileExists = file != null ? file.exists() : false;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (chapter.getBookId() ^ (chapter.getBookId() >>> 32));
		result = prime * result + chapter.getChapterId();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj instanceof ChapterItem)
		{
			return (chapter.getBookId() == ((ChapterItem) obj).chapter.getBookId() && chapter.getChapterId() == ((ChapterItem) obj).chapter
			.getChapterId());
		}
		else
			return false;
	}
	
	public String getChapterTagName(){
		return chapter.getChapterTagName();
	}

}

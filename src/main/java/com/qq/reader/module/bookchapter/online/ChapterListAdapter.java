/*
 * Holds the chapter rows of one book and binds them into list items. Chapters arrive through
 * addMark or addData and leave only through clearData, and each row position is an index into that
 * list. getView shows each chapter's name, level and free flag. It marks a chapter downloaded when
 * OnlineTagDao gives a package path whose file exists, and marks it bought from the state set by
 * setAllBought and setBoughtChapterIds. getChapterPosition maps a text offset back to a chapter
 * index and records it in currentIndex.
 */
package com.qq.reader.module.bookchapter.online;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.OnlineTagDao;
import com.qq.reader.module.bookchapter.ChapterAdapterItem;
import com.qq.reader.module.bookchapter.ChapterBaseAdapter;

import format.epub.common.chapter.EPubChapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ChapterListAdapter extends ChapterBaseAdapter
{
    /**
     * When true, isPurchased reports every chapter as bought and purchasedIds is not read.
     */
    private boolean allPurchased = false;
    long bookId;
    private final ArrayList<EPubChapter> chapters;
    /**
     * Row drawn as current by getView; the starting -1 matches no row.
     */
    private int curChapterIndex = -1;
    private long currentIndex;
    /**
     * Chapter numbers treated as bought; null or empty means none unless allPurchased is set.
     */
    private ArrayList<Integer> purchasedIds;

    public ChapterListAdapter(long bookId)
    {
        this.bookId = bookId;
        this.chapters = new ArrayList();
    }

    /**
     * Finds the index of the chapter that holds the given position; falls back
     * to the last chapter when no chapter starts at or after it.
     */
    @Override
    public long getChapterPosition(long position, int type)
    {
        boolean found = false;
        long lastIndex = 0L;
        // An empty list returns 0 and leaves currentIndex as it was.
        if (this.chapters.size() == 0) {
            return lastIndex;
        }
        if (this.chapters.size() == 0) {
            return lastIndex;
        }
        // The first chapter whose offset reaches position decides the result. With offsets 0, 100
        // and 250, position 100 gives 1 by exact match, 150 stops at 250 and steps back to 1, and
        // 300 matches nothing and takes the last index, 2.
        for (int i = 0; i < this.chapters.size(); i++)
        {
            EPubChapter chapter = this.chapters.get(i);
            if (chapter.getQtextPosition().getOffset() >= position)
            {
                if (chapter.getQtextPosition().getOffset() == position) {
                    this.currentIndex = i;
                } else {
                    // Clamped at 0, so a position before the first chapter's offset still gives
                    // chapter 0.
                    this.currentIndex = i - 1 > 0 ? i - 1 : 0L;
                }
                found = true;
                break;
            }
            // A negative offset ends the scan and picks the chapter before it.
            if (chapter.getQtextPosition().getOffset() < 0L)
            {
                this.currentIndex = i - 1 > 0 ? i - 1 : 0L;
                found = true;
                break;
            }
        }
        if (!found)
        {
            if (this.chapters.size() - 1 > 0) {
                lastIndex = this.chapters.size() - 1;
            }
            this.currentIndex = lastIndex;
        }
        return this.currentIndex;
    }

    @Override
    public void addMark(Object chapter)
    {
        if ((chapter != null) && ((chapter instanceof EPubChapter))) {
            this.chapters.add((EPubChapter)chapter);
        }
    }

    @Override
    public void addData(Collection<? extends Object> chapterCollection)
    {
        if (chapterCollection != null) {
            // Every element must be an EPubChapter: the cast is unchecked, so a wrong element only
            // throws when it is read back as one in getView or getChapterPosition.
            this.chapters.addAll((Collection<? extends EPubChapter>)chapterCollection);
        }
    }

    @Override
    public void clearData()
    {
        this.chapters.clear();
    }

    @Override
    public int getCount()
    {
        return this.chapters.size();
    }

    @Override
    public Object getItem(int position)
    {
        if ((position < getCount()) && (position >= 0)) {
            return this.chapters.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row position, so after the list changes an id follows the position, not
        // the chapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChapterAdapterItem chapterItem;
        // A new row is inflated and bound once by bindViews; a recycled convertView is taken to be
        // a ChapterAdapterItem that is already bound.
        if (convertView == null)
        {
            chapterItem = (ChapterAdapterItem)LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.chapterlistitem, parent, false);
            chapterItem.bindViews();
        }
        else
        {
            chapterItem = (ChapterAdapterItem)convertView;
        }
        EPubChapter chapter = (EPubChapter)getItem(position);
        chapterItem.setText(chapter.getChapterName());
        // A null path and a path with no file on disk both show the chapter as not downloaded.
        String packagePath = OnlineTagDao.getChapterPackagePath(String.valueOf(this.bookId), chapter.getChapterPackageID());
        if (packagePath != null)
        {
            if (new File(packagePath).exists()) {
                chapterItem.setIsDownloaded(true);
            } else {
                chapterItem.setIsDownloaded(false);
            }
        }
        else
        {
            chapterItem.setIsDownloaded(false);
        }
        // purchased ids are counted from 1
        if (isPurchased(position + 1)) {
            chapterItem.setPurchased(true);
        } else {
            chapterItem.setPurchased(false);
        }
        // Only a free value of exactly 1 shows the chapter as free.
        chapterItem.setIsFree(chapter.getFree() == 1);
        chapterItem.setMarkLevel(chapter.getChapterLevel());
        chapterItem.setCurChapter(this.curChapterIndex == position);
        return chapterItem;
    }

    @Override
    public void setAllBought(boolean allPurchased)
    {
        this.allPurchased = allPurchased;
    }

    @Override
    public void setCurrentPosition(int curChapterIndex)
    {
        this.curChapterIndex = curChapterIndex;
    }

    @Override
    public void setBoughtChapterIds(ArrayList<Integer> purchasedIds)
    {
        this.purchasedIds = purchasedIds;
    }

    private boolean isPurchased(int chapterId)
    {
        if (this.allPurchased) {
            return true;
        }
        if ((this.purchasedIds == null) || (this.purchasedIds.size() == 0)) {
            return false;
        }
        // Linear search: with ids [1, 3], row 2 asks for chapter 3 and gets true, while row 1 asks
        // for 2 and gets false.
        Iterator<Integer> iterator = this.purchasedIds.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().intValue() == chapterId) {
                return true;
            }
        }
        return false;
    }
}

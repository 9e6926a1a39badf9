package com.qq.reader.module.bookchapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A chapter list: the chapter marks of a local book, or the chapters of an online or EPUB book.
 * It knows which row is the current chapter and which chapters are bought.
 */
public abstract class ChapterBaseAdapter extends BaseAdapter {

    /**
     * The row of the chapter that holds this place (a start point, or a chapter id); it becomes
     * the current row.
     */
    public abstract long getChapterPosition(long position, int offset);

    public void addMark(Object chapter) {
    }

    public abstract void addData(Collection<? extends Object> chapters);

    public abstract void clearData();

    public abstract void setCurrentPosition(int position);

    public abstract void setAllBought(boolean allBought);

    public void setBoughtChapterIds(ArrayList<Integer> ids) {
    }

    public void setMarkLevels(ArrayList<Integer> levels) {
    }

    public void setBook(Object book) {
    }
}

/*
 * Groups OnlineChapter items under a volume title. Its level and offset stay 0 until their setters
 * run, and getItems hands out the live list, so changes made through it show in the volume.
 */
package com.qq.reader.module.bookchapter.online;

import java.util.ArrayList;
import java.util.List;

public class ChapterVolume
{
    private long offset;
    private int level;
    private List<OnlineChapter> items = new ArrayList();
    private String title;

    public ChapterVolume(String title)
    {
        this.title = title;
    }

    public void addItem(OnlineChapter item)
    {
        this.items.add(item);
    }

    public int getLevel()
    {
        return this.level;
    }

    public long getOffset()
    {
        return this.offset;
    }

    public String getTitle()
    {
        return this.title;
    }

    public List<OnlineChapter> getItems()
    {
        return this.items;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setOffset(long offset)
    {
        this.offset = offset;
    }
}

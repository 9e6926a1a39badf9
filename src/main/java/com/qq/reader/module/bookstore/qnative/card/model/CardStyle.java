/*
 * Collects a card's style (type, count, title, subtitle and tag) through setters; each setter
 * overwrites one field with no checks.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class CardStyle {
    private int type;
    private int count;
    private String title;
    private String subtitle;
    private String tag;

    public void setType(int type)
    {
        this.type = type;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}

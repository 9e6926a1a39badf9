/*
 * Plain holder for the display data of one card entry: name, author, tag, page count, link and an
 * enabled flag. Further texts, drawables and numbers are read through getters.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.graphics.drawable.Drawable;

public class CardInfo {
    /**
     * Public, so it is read or written directly rather than through an accessor.
     */
    public int index;
    /**
     * Starts true, so an entry counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;
    private String name;
    private String subtitle;
    private String summary;
    private String author;
    private Drawable icon;
    /**
     * Numeric fields such as count, level and pages default to 0 when never assigned.
     */
    private int count;
    private String label;
    private Drawable badge;
    private int level;
    private String extra;
    private String tag;
    private int pages;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getBadge() {
        return badge;
    }

    public int getLevel() {
        return level;
    }

    public String getExtra() {
        return extra;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

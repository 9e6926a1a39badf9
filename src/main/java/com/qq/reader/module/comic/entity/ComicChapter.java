/*
 * Plain holder for a comic chapter's public title and URL.
 */
package com.qq.reader.module.comic.entity;

public class ComicChapter {
    public String title;
    public String url;
}

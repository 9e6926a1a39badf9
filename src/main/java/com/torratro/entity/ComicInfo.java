package com.torratro.entity;

/**
 * A comic as the reader opens it: its id and title.
 */
public class ComicInfo {
    public String comicId;
    public String title;
}

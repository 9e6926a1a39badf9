package com.torratro.support.shelf;

/**
 * A comic shelf entry as the comic module holds it; ComicShelfInfo copies its fields from one.
 */
public interface ShelfInfoSource {

    String getBookId();

    String getBookTitle();

    String getBookAuthor();

    long getUpdateTime();

    int getStatus();

    int getSectionCount();

    int getType();

    long getMonthStart();

    long getMonthEnd();
}

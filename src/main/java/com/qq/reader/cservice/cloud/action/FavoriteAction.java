package com.qq.reader.cservice.cloud.action;

/**
 * Asks the cloud whether the book is in the user's collection.
 */
public class FavoriteAction extends CloudAction {

    public FavoriteAction(long bookId, long position, int chapterIndex, long startOffset, String sortKey, int bookType) {
        super(bookId, position, chapterIndex, startOffset, sortKey, bookType);
        this.method = "favorite";
    }
}

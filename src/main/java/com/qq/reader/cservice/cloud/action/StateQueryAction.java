package com.qq.reader.cservice.cloud.action;

/**
 * Asks the cloud for the book's state on the user's shelf (its sort key goes along as the label).
 */
public class StateQueryAction extends CloudAction {

    public StateQueryAction(long bookId, long position, int chapterIndex, long startOffset, String sortKey, int bookType) {
        super(bookId, position, chapterIndex, startOffset, sortKey, bookType);
        this.method = "state";
    }
}

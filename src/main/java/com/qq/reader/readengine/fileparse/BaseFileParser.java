/*
 * Base for file parsers: holds the book model a subclass sets, and declares validity,
 * more-content, copy and file-length queries.
 */
package com.qq.reader.readengine.fileparse;

import com.qq.reader.readengine.model.BookInfo;

public abstract class BaseFileParser {
    protected BookInfo bookModel;

    public BookInfo getBookModel() {
        return this.bookModel;
    }

	public abstract boolean isValid();

    public abstract boolean hasMore();

    public abstract BaseFileParser duplicate() throws Exception;

    public abstract long getFileLength();

}

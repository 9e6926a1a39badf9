/*
 * A shelf entry tied to the task that downloads its book.
 */
package com.qq.reader.framework.mark;

import com.qq.reader.cservice.download.book.DownloadBookTask;

/**
 * A book on the shelf that is being downloaded.
 */
public class DownloadMark extends Mark {
    private final DownloadBookTask downloadTask;

    public DownloadMark(String bookName, String bookPath, DownloadBookTask downloadTask) {
        // Length is 0 and type is 4 for every download mark, whatever the book.
        super(bookName, bookPath, 0, 4);
        this.downloadTask = downloadTask;
    }

    public DownloadBookTask getDownloadTask() {
        return downloadTask;
    }
}

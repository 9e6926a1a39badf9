package com.qq.reader.cservice.download.book;

/**
 * The download of one book: its state text and how far it has come.
 */
public class DownloadBookTask {
    private String state;
    private int progress;
    private boolean onlyDownLoadIcon;

    public String getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public boolean getIsOnlyDownLoadIcon() {
        return onlyDownLoadIcon;
    }
}

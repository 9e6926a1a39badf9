package com.qq.reader.framework.mark;

/**
 * A book on the shelf with the place it was last read.
 */
public class LocalMark extends Mark {
    private boolean autoSaved;

    public LocalMark(String bookName, String bookPath, long length, int type, boolean autoSaved) {
        super(bookName, bookPath, length, type);
        this.autoSaved = autoSaved;
    }

    public boolean isAutoSaved() {
        return autoSaved;
    }
}

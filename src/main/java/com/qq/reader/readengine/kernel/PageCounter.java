package com.qq.reader.readengine.kernel;

/**
 * The page number shown in the reader: current page and total pages, with an offset for the
 * pages before the laid-out range.
 */
public class PageCounter {
    private int currentPage;
    private int totalPages;
    private int offset;

    public void set(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        this.totalPages = totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

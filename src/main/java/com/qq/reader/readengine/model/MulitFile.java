package com.qq.reader.readengine.model;

import java.io.File;
import java.util.List;

/**
 * A book kept as one file per chapter. Chapter indexes run from 1 to getListCount(); the file
 * list is indexed from 0.
 */
public class MulitFile {
    private List<SingleBookFile> bookFileList;
    private int index = 1;

    public MulitFile(List<SingleBookFile> bookFileList) {
        this.bookFileList = bookFileList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SingleBookFile> getBookFileList() {
        return bookFileList;
    }

    public int getListCount() {
        return bookFileList == null ? 0 : bookFileList.size();
    }

    public boolean isFirstFile() {
        return index <= 1;
    }

    public boolean isLastFile() {
        return index >= getListCount();
    }

    public boolean nextFileExist() {
        return index < getListCount();
    }

    public boolean prevFileExist() {
        return index > 1;
    }

    /**
     * Length of the file at list position i (0-based); 0 when there is none.
     */
    public long getFileLength(int i) {
        if (bookFileList == null || i < 0 || i >= bookFileList.size()) {
            return 0;
        }
        return new File(bookFileList.get(i).getBookPath()).length();
    }

    /**
     * Summed length of the files before chapter index chapter (1-based).
     */
    public long getTotalLength(long chapter) {
        long total = 0;
        for (int i = 0; i < chapter - 1 && i < getListCount(); i++) {
            total += getFileLength(i);
        }
        return total;
    }

    /**
     * Whether the file of chapter index (1-based) is on disk.
     */
    public boolean checkExist(int index) {
        if (bookFileList == null || index < 1 || index > bookFileList.size()) {
            return false;
        }
        return new File(bookFileList.get(index - 1).getBookPath()).exists();
    }
}

package com.qq.reader.readengine.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a book kept one per chapter (an online EPUB's chapter packs, N.qct beside the book
 * file), and which of them is being read.
 */
public class MultiFileManager {
    private final String bookPath;
    private MulitFile mulitFile;

    public MultiFileManager(String bookPath) {
        this.bookPath = bookPath;
    }

    public MulitFile createMulitFile(int count) {
        List<SingleBookFile> files = new ArrayList<SingleBookFile>();
        String dir = new File(bookPath).getParent();
        for (int i = 1; i <= count; i++) {
            files.add(new SingleBookFile(i, dir + "/" + i + ".qct"));
        }
        mulitFile = new MulitFile(files);
        return mulitFile;
    }

    public void switchFile(int index) {
        if (mulitFile != null) {
            mulitFile.setIndex(index);
        }
    }

    public MulitFile getMulitFile() {
        return mulitFile;
    }
}

/*
 * Holds the lines one provider added to a page and where they were inserted; insertIndex stays 0
 * when never set.
 */
package com.qq.reader.readengine.kernel.line.builder;

import com.qq.reader.readengine.kernel.PageLine;

import java.util.ArrayList;
import java.util.List;

public class PageElementResult {
    public List<PageLine> elements = new ArrayList<>();

    //插入位置
    private int insertIndex;

    public void setInsertIndex(int index) {
        this.insertIndex = index;
    }

    public int getInsertIndex() {
        return insertIndex;
    }

    public void addElements(List<PageLine> lines) {
        elements.addAll(lines);

    }

    public void addElement(PageLine line) {
        elements.add(line);
    }

    /**
     * Returns the live list, which the manager checks for emptiness.
     */
    public List<PageLine> getElements() {
        return elements;
    }


}

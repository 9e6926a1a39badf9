/*
 * Describes a grid cell by row and column, with an int tag and an optional CellClickListener. Row
 * and column are fixed at construction, while the tag and the listener can be changed later.
 */
package com.qq.reader.plugin.grid;

public class GridCell {
    private int row;
    private int column;
    private int tag;  //区分不同的部件
    private CellClickListener listener;

    /**
     * Leaves the listener null and the tag at 0 until the setters are called.
     */
    public GridCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public GridCell(int row, int column, CellClickListener listener) {
        this.row = row;
        this.column = column;
        this.listener = listener;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public CellClickListener getListener() {
        return listener;
    }

    public void setListener(CellClickListener listener) {
        this.listener = listener;
    }

}

/*
 * Holds one row of a chapter tree: either a leaf that wraps a ChapterItem, or a group node that
 * covers one page of chapters, identified by a page index and a page size. The adapter reads and
 * sets the display flags (expanded, visible, checked), a depth that starts at 1, and a list
 * position. getTitle builds the row text from the wrapped item or from the group's children, and
 * fromBuyInfo records which constructor made the node.
 */
package com.qq.reader.module.bookchapter.adapter;

import com.qq.reader.cservice.buy.chapter.ChapterItem;

import java.util.ArrayList;
import java.util.List;

public class ChapterNode{
    /**
     * Filled by the caller for group nodes; getTitle reads only its size and its first child, and
     * that child must wrap a ChapterItem.
     */
    private List<ChapterNode> children;
    private ChapterItem buyInfo;
    private boolean expanded;
    private boolean visible;
    private boolean checked;
    private int index;
    private int pageIndex = 0;
    private int pageSize = 20;
    private int position = 0;
    private boolean fromBuyInfo = false;
    private int depth = 1;
    
    /**
     * Group-node constructor: buyInfo stays null, so getTitle falls through to the children-based
     * branches.
     */
    public ChapterNode(int pageIndex,int pageSize){
        children = new ArrayList<ChapterNode>();
        visible = true;
        index = 0;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        fromBuyInfo = false;
    }
    /**
     * Leaf constructor: pageIndex and pageSize keep their defaults of 0 and 20, because getTitle
     * never reads them while buyInfo is set.
     */
    public ChapterNode(ChapterItem item){
        children = new ArrayList<ChapterNode>();
        visible = true;
        index = 0;
        this.buyInfo = item;
        fromBuyInfo = true;
    }
    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public int getDepth() {
        return depth;
    }
    public void setDepth(int depth) {
        this.depth = depth;
    }
    public List<ChapterNode> getChildren() {
        return children;
    }
    public void setChildren(List<ChapterNode> children) {
        this.children = children;
    }
    
    public ChapterItem getBuyInfo() {
        return buyInfo;
    }
    
    
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public void toggleExpanded() {
        this.expanded = !expanded;
    }
    
    public boolean isExpanded() {
        return expanded;
    }
    
    /**
     * Leaf nodes return the chapter name. A group with one child returns the prefix followed by
     * that child's chapter id and name. A larger group returns a range. A group with no children
     * returns an empty string.
     */
    public String getTitle() {
        if (getBuyInfo() != null) {
            return getBuyInfo().getChapterName();
        } else if (getChildren() != null && getChildren().size() != 0) {
            if (getChildren().size() == 1) {
                return new StringBuffer().append("第")
                .append(getChildren().get(0).getBuyInfo().getChapterId())
                .append(getChildren().get(0).getBuyInfo().getChapterName()).toString();
            }
            // The range starts at pageIndex*pageSize+1 and ends at pageIndex*pageSize+index. The
            // end comes from index (set by setIndex), not from the child count. For example,
            // pageIndex 2, pageSize 20 and index 15 give 41 to 55, each number followed by the
            // first child's tag name.
            return new StringBuffer().append("第").append(pageIndex * pageSize + 1)
            .append(getChildren().get(0).getBuyInfo()
            .getChapterTagName()).append("-第")
            .append(pageIndex * pageSize + index)
            .append(getChildren().get(0).getBuyInfo()
            .getChapterTagName()).toString();
            
        }
        return "";
    }
    
    public void setPosition(int position) {
        this.position = position;
    }
    
    public int getPosition() {
        return position;
    }
    
    public boolean isFromBuyInfo() {
        return fromBuyInfo;
    }
    
    public void setFromBuyInfo(boolean fromBuyInfo) {
        this.fromBuyInfo = fromBuyInfo;
    }
    
}

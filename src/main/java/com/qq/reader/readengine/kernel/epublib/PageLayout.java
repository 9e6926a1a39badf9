/*
 * Holds the state of one layout pass: start and end PageCursors bounding the laid-out text, the
 * collected lines, the style node ranges, and the style list and set used while laying out, plus
 * spacing and margin settings. beginLayout starts a pass from a start cursor and restoreLayout
 * starts one from an end cursor. Both clear every collected line and style and set state 2 or 3,
 * and checkState is true only once setState sets 1. The page count and page holders given to the
 * base class come straight from the collected LineInfo list.
 */
package com.qq.reader.readengine.kernel.epublib;

import android.graphics.RectF;

import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.LineHolder;

import format.epub.common.utils.ZLStyleNodeList;
import format.epub.view.LineInfo;
import format.epub.view.PageCursor;
import format.epub.view.RangeNode;
import format.epub.view.style.ElementStyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理所有排版相关的数据
 */
public class PageLayout extends TextPage {
    // 排版的开始和结束位置
    private final PageCursor startCursor;
    private final PageCursor endCursor;
    // 所有的页面信息
    private final List<LineInfo> pages;
    // 所有的样式信息
    private final ZLStyleNodeList styleNodes;
    // 参与排版的样式列表
    private List<ElementStyle> styles;
    // 附加的样式集合
    private Set<ElementStyle> styleSet;
    // 排版状态
    private int state;
    /**
     * Stored for callers; this class only sets and returns it.
     */
    private float widthScale;
    // 字符行间距，默认为0。
    private float lineSpacing;
    // 段间距，默认为0
    private float paraSpacing;
    // 版心与屏幕顶端的距离，默认为0
    private float topMargin;
    // 版心与屏幕底端的距离，默认为0
    private float bottomMargin;

    /**
     * The cursors and collections are created once and never reassigned here, so the objects
     * returned by the getters stay the same across layout passes.
     */
    public PageLayout() {
        startCursor = new PageCursor();
        endCursor = new PageCursor();
        pages = new ArrayList<LineInfo>();
        styleNodes = new ZLStyleNodeList();
        styles = new ArrayList<ElementStyle>();
        styleSet = new HashSet<ElementStyle>();
        state = 0;
    }

    /**
     * 刷新页面信息
     */
    public void beginLayout(final PageCursor start) {
        // The end cursor is reset and everything a previous pass collected is discarded.
        startCursor.setCursor(start);
        endCursor.reset();
        pages.clear();
        styles.clear();
        styleSet.clear();
        styleNodes.clear();
        state = 2;
    }

    /**
     * 补充页面信息
     */
    void restoreLayout(final PageCursor end) {
        final int paraIndex = end.getParagraphIndex();
        final int elmIndex = end.getElementIndex();
        final int charIndex = end.getCharIndex();
        endCursor.setCursor(end);
        // An empty end cursor takes the start cursor's content before the saved indexes are
        // applied, since the start is reset below.
        if (endCursor.isEmpty()) {
            endCursor.setCursor(startCursor);
        }
        endCursor.setParagraphIndex(paraIndex);
        // An end at the very start of a later paragraph is moved to the end of the previous
        // paragraph; for example, (5, 0, 0) becomes the end of paragraph 4. Paragraph 0 and any
        // other end position keep their element and char indexes as given.
        if (paraIndex > 0 && elmIndex == 0 && charIndex == 0) {
            endCursor.setParagraphIndex(paraIndex - 1);
            endCursor.moveToParagraphStart();
            endCursor.moveToEnd();
        } else {
            endCursor.setPosition(elmIndex, charIndex);
        }
        startCursor.reset();
        pages.clear();
        styles.clear();
        styleSet.clear();
        styleNodes.clear();
        state = 3;
    }

    @Override
    public boolean checkState() {
        return state == 1;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    public boolean isAtEnd() {
        // True when the end cursor is missing or empty, or when the cursor after it exists and is
        // empty.
        return endCursor == null || endCursor.isEmpty()
                || (endCursor.hasNext() && endCursor.getNext().isEmpty());
    }

    public boolean isAtStart() {
        // True when the start cursor is missing or empty, or when its previous cursor exists and
        // reports itself at start.
        return startCursor == null || startCursor.isEmpty()
                || (startCursor.hasPrevious() && startCursor.getPrevious()
                        .isAtStart());
    }

    public PageCursor getStartCursor() {
        return startCursor;
    }

    public PageCursor getEndCursor() {
        return endCursor;
    }

    public List<LineInfo> getPages() {
        return pages;
    }

    @Override
    public LineHolder getPageHolder(int index) {
        return pages.get(index);
    }

    public float getWidthScale() {
        return widthScale;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getParaSpacing() {
        return paraSpacing;
    }

    public ZLStyleNodeList getStyleNodes() {
        return styleNodes;
    }

    public void applyRectBounds() {
        RangeNode cur;
        RangeNode last;
        RectF b;
        // For each style node, it walks that node's range chain forward and copies each range's
        // style bounds onto the style of the range before it. In a chain A, B, C, A takes B's
        // bounds, then B takes C's. Each copy moves one step only, and ranges with no previous one
        // are left unchanged.
        for (int k = styleNodes.size() - 1; k >= 0; --k) {
            cur = styleNodes.get(k);
            do {
                b = ((ElementStyle) cur.style).getBounds();
                last = cur.previous;
                if (last != null) {
                    ((ElementStyle) last.style).setBounds(b);
                }
                cur = cur.next;
            } while (cur != null);
        }
    }

    public List<ElementStyle> getStyles() {
        return styles;
    }

    public Set<ElementStyle> getStyleSet() {
        return styleSet;
    }

    public void setParaSpacing(float paraSpacing) {
        this.paraSpacing = paraSpacing;
    }

    public float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /** The paged view lays its pages out whole, so no page marks its last line. */
    public boolean needsLastLineMark() {
        return false;
    }

}

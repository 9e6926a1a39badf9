package format.epub.view;

import com.qq.reader.readengine.kernel.LineHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out line of a page: which elements of its paragraph it holds, its size and indents,
 * how it stands to floats beside it, and the segments it is drawn as.
 */
public class LineInfo extends LineHolder {
    private final Paragraph paragraph;
    private int startElementIndex;
    private int startCharIndex;
    private int endElementIndex;
    private int endCharIndex;
    private StyleNode style;
    private final PageCursor endCursor = new PageCursor();
    private final List<LineSegment> segments = new ArrayList<LineSegment>();

    private float width;
    private float height;
    private float descent;
    private float textHeight;
    private float spaceAfter;
    private int topSpacing;
    private int leftIndent;
    private int rightIndent;
    private int firstLineIndent;
    private int spaceCount;
    private int controlCount;
    private int skippedCount;
    private int realStartIndex;
    private float extraSpacing;

    private byte floatType;
    private byte clearType;
    private byte floatSide;
    private float floatWidth;
    private boolean floating;
    private boolean endOfParagraph = true;
    private boolean pageBreak;
    private boolean hasContent;
    private boolean hasText;
    private boolean fullPage;
    private boolean forcedBreak;
    private boolean lastLine;
    private boolean latinWordWrapped;

    public LineInfo(Paragraph paragraph, int startElementIndex, int startCharIndex, StyleNode style) {
        this.paragraph = paragraph;
        this.startElementIndex = startElementIndex;
        this.startCharIndex = startCharIndex;
        this.endElementIndex = startElementIndex;
        this.endCharIndex = startCharIndex;
        this.style = style;
    }

    public Paragraph getParagraph() {
        return paragraph;
    }

    public int getParagraphLength() {
        return paragraph == null ? 0 : paragraph.getElementCount();
    }

    public int getStartElementIndex() { return startElementIndex; }
    public void setStartElementIndex(int index) { startElementIndex = index; }
    public int getStartCharIndex() { return startCharIndex; }
    public void setStartCharIndex(int index) { startCharIndex = index; }
    public int getEndElementIndex() { return endElementIndex; }

    /** A line ends its paragraph when it reaches the paragraph's last element. */
    public void setEndElementIndex(int index) {
        endElementIndex = index;
        endOfParagraph = index >= getParagraphLength();
    }

    public int getEndCharIndex() { return endCharIndex; }
    public void setEndCharIndex(int index) { endCharIndex = index; }

    /** The place the line starts at. */
    public PageCursor getStartCursor() {
        PageCursor cursor = new PageCursor(paragraph);
        cursor.setPosition(startElementIndex, startCharIndex);
        return cursor;
    }

    /** The place after the line, set once the line is kept on a page. */
    public PageCursor getEndCursor() { return endCursor; }

    public List<LineSegment> getSegments() { return segments; }
    public StyleNode getStyle() { return style; }
    public void setStyle(StyleNode style) { this.style = style; }

    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public float getDescent() { return descent; }
    public void setDescent(float descent) { this.descent = descent; }
    public float getTextHeight() { return textHeight; }
    public void setTextHeight(float textHeight) { this.textHeight = textHeight; }
    public float getSpaceAfter() { return spaceAfter; }
    public void setSpaceAfter(float spaceAfter) { this.spaceAfter = spaceAfter; }
    public int getTopSpacing() { return topSpacing; }
    public void setTopSpacing(int topSpacing) { this.topSpacing = topSpacing; }
    public int getLeftIndent() { return leftIndent; }
    public void setLeftIndent(int leftIndent) { this.leftIndent = leftIndent; }
    public int getRightIndent() { return rightIndent; }
    public void setRightIndent(int rightIndent) { this.rightIndent = rightIndent; }
    public int getFirstLineIndent() { return firstLineIndent; }
    public void setFirstLineIndent(int firstLineIndent) { this.firstLineIndent = firstLineIndent; }
    public int getSpaceCount() { return spaceCount; }
    public void setSpaceCount(int spaceCount) { this.spaceCount = spaceCount; }
    public int getControlCount() { return controlCount; }
    public void setControlCount(int controlCount) { this.controlCount = controlCount; }
    public int getSkippedCount() { return skippedCount; }
    public void setSkippedCount(int skippedCount) { this.skippedCount = skippedCount; }
    public void setRealStartIndex(int realStartIndex) { this.realStartIndex = realStartIndex; }
    public void setExtraSpacing(float extraSpacing) { this.extraSpacing = extraSpacing; }

    /** The full room the line takes: its height and the space after it. */
    public float getFullHeight() { return height + spaceAfter; }

    /** How far the text's baseline sits above the line's bottom. */
    public float getBaselineOffset() { return descent; }

    public byte getFloatType() { return floatType; }
    public void setFloatType(byte floatType) { this.floatType = floatType; }
    public byte getClearType() { return clearType; }
    public void setClearType(byte clearType) { this.clearType = clearType; }
    public float getFloatWidth() { return floatWidth; }
    public void setFloatWidth(float floatWidth) { this.floatWidth = floatWidth; }

    /** The side (1 left, 2 right) of the float this text line runs beside; 0 none. */
    public byte getFloatSide() { return floatSide; }
    public void setPrecedingFloat(byte side) { this.floatSide = side; }

    public boolean isFloating() { return floating; }
    public void setFloating(boolean floating) { this.floating = floating; }

    /** A float line that goes on a float begun on an earlier line. */
    public boolean isFloatContinued() {
        return floatType != 0 && (startElementIndex != 0 || startCharIndex != 0);
    }

    /** Lines beside a float share its room, so only the others count in a scrolled view. */
    public boolean isVisible() { return floatType == 0; }

    public boolean isEndOfParagraph() { return endOfParagraph; }
    public void setEndOfParagraph(boolean endOfParagraph) { this.endOfParagraph = endOfParagraph; }

    /** The text's last line: it ends the last paragraph. */
    public boolean isEndOfText() {
        return endOfParagraph && paragraph != null && paragraph.isLast();
    }

    public boolean isPageEnd() { return pageBreak; }
    public void setPageBreak(boolean pageBreak) { this.pageBreak = pageBreak; }
    public void setHasContent(boolean hasContent) { this.hasContent = hasContent; }
    public boolean isBlank() { return !hasContent; }
    public void setHasText(boolean hasText) { this.hasText = hasText; }
    public void setFullPage(boolean fullPage) { this.fullPage = fullPage; }
    public boolean isFullPage() { return fullPage; }
    public void setForcedBreak(boolean forcedBreak) { this.forcedBreak = forcedBreak; }
    public void setLastLine(boolean lastLine) { this.lastLine = lastLine; }
    public boolean isLastLine() { return lastLine; }
    public void setLatinWordWrapped(boolean wrapped) { this.latinWordWrapped = wrapped; }

    /** Text lines are spread to the full width, all but a paragraph's last one. */
    public boolean isJustifiable() { return hasText && !endOfParagraph; }

    /** A line whose elements may not be split between lines; none is. */
    public boolean isUnbreakable() { return false; }

    /** The line breaker keeps Latin words whole on every line. */
    public boolean checksLatinWords() { return true; }
}

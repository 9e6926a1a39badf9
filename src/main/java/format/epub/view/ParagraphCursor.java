package format.epub.view;

import com.qq.reader.readengine.kernel.TextLocation;

/**
 * A place in a chapter's text: a paragraph, an element in it and a character in that element.
 * A cursor with no paragraph is empty.
 */
public class ParagraphCursor extends TextLocation {
    private Paragraph paragraph;
    private int elementIndex;
    private int charIndex;

    public ParagraphCursor() {
    }

    public ParagraphCursor(Paragraph paragraph) {
        this.paragraph = paragraph;
    }

    public ParagraphCursor(ParagraphCursor other) {
        setCursor(other);
    }

    public Paragraph getParagraph() {
        return paragraph;
    }

    public void setParagraph(Paragraph paragraph) {
        this.paragraph = paragraph;
    }

    @Override
    public int getParagraphIndex() {
        return paragraph == null ? 0 : paragraph.index;
    }

    /** Moves to the start of another paragraph of the same text. */
    public void setParagraphIndex(int index) {
        if (paragraph != null) {
            Paragraph other = Paragraph.obtain(paragraph.model, index);
            if (other != null) {
                paragraph = other;
                elementIndex = 0;
                charIndex = 0;
            }
        }
    }

    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }

    public void setPosition(int elementIndex, int charIndex) {
        this.elementIndex = elementIndex;
        this.charIndex = charIndex;
    }

    public void setCursor(ParagraphCursor other) {
        if (other == null) {
            reset();
            return;
        }
        this.paragraph = other.paragraph;
        this.elementIndex = other.elementIndex;
        this.charIndex = other.charIndex;
    }

    public void reset() {
        paragraph = null;
        elementIndex = 0;
        charIndex = 0;
    }

    public boolean isEmpty() {
        return paragraph == null;
    }

    public ParagraphElement getElement() {
        return paragraph == null ? null : paragraph.getElement(elementIndex);
    }

    public boolean isStartOfParagraph() {
        return elementIndex == 0 && charIndex == 0;
    }

    public boolean isEndOfParagraph() {
        return paragraph == null || elementIndex >= paragraph.getElementCount();
    }

    public boolean isStartOfText() {
        return paragraph != null && paragraph.index == 0 && isStartOfParagraph();
    }

    /** Holds no place, or stands at the very start of the text. */
    public boolean isAtStart() {
        return isEmpty() || isStartOfText();
    }

    public void moveToParagraphStart() {
        elementIndex = 0;
        charIndex = 0;
    }

    public void moveToEnd() {
        if (paragraph != null) {
            elementIndex = paragraph.getElementCount();
            charIndex = 0;
        }
    }

    public void nextWord() {
        elementIndex++;
        charIndex = 0;
    }

    /** To the start of the next paragraph; false at the last one. */
    public boolean nextParagraph() {
        Paragraph next = paragraph == null ? null : Paragraph.obtain(paragraph.model, paragraph.index + 1);
        if (next == null) {
            return false;
        }
        paragraph = next;
        moveToParagraphStart();
        return true;
    }

    /** To the start of the previous paragraph; false at the first one. */
    public boolean previousParagraph() {
        Paragraph previous = paragraph == null ? null : Paragraph.obtain(paragraph.model, paragraph.index - 1);
        if (previous == null) {
            return false;
        }
        paragraph = previous;
        moveToParagraphStart();
        return true;
    }

    public boolean isSamePosition(ParagraphCursor other) {
        return paragraph == other.paragraph && elementIndex == other.elementIndex && charIndex == other.charIndex;
    }
}

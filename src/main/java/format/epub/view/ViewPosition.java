/*
 * Holds a fixed point in a chapter as paragraph, element and character indices and hands them out
 * through the TextLocation getters.
 */
package format.epub.view;

import com.qq.reader.readengine.kernel.TextLocation;

/**
 * A place in the current chapter: paragraph, element and character.
 */
public class ViewPosition extends TextLocation {
    /**
     * Set once in the constructor, so a position never changes after it is made.
     */
    private final int paragraph;
    private final int element;
    private final int charIndex;

    public ViewPosition(int paragraph, int element, int charIndex) {
        this.paragraph = paragraph;
        this.element = element;
        this.charIndex = charIndex;
    }

    @Override
    public int getParagraphIndex() {
        return paragraph;
    }

    @Override
    public int getElementIndex() {
        return element;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }
}

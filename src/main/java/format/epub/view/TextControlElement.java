package format.epub.view;

/**
 * One character of a laid-out line. A hidden one (a line break) takes no place on the page.
 */
public class TextControlElement {
    private final char ch;
    private final boolean hidden;

    public TextControlElement(char ch, boolean hidden) {
        this.ch = ch;
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return String.valueOf(ch);
    }
}

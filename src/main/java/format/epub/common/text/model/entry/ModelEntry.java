package format.epub.common.text.model.entry;

import format.epub.common.text.model.ElementKind;

import java.util.ArrayList;
import java.util.List;

/**
 * One paragraph of a text model: its kind and, in order, what was written into it: text
 * (char[]), controls, hyperlinks, elements, styled text and spacing.
 */
public class ModelEntry implements ElementKind {
    /** A style opened (open) or closed at this point; kind 0 closed ends a block. */
    public static class Control {
        public final byte kind;
        public final boolean open;

        public Control(byte kind, boolean open) {
            this.kind = kind;
            this.open = open;
        }
    }

    /** A hyperlink opened here: its control kind, its type (1 inside the book, 2 outside) and target. */
    public static class Hyperlink extends Control {
        public final byte type;
        public final String target;

        public Hyperlink(byte kind, byte type, String target) {
            super(kind, true);
            this.type = type;
            this.target = target;
        }
    }

    private final byte kind;
    public final List<Object> items = new ArrayList<Object>();
    private int textLength;

    public ModelEntry(byte kind) {
        this.kind = kind;
    }

    @Override
    public byte getKind() {
        return kind;
    }

    public void addText(char[] data, int offset, int length) {
        char[] text = new char[length];
        System.arraycopy(data, offset, text, 0, length);
        items.add(text);
        textLength += length;
    }

    public void add(Object item) {
        items.add(item);
    }

    public int getTextLength() {
        return textLength;
    }
}

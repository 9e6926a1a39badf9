/*
 * Turns one entry of an EpubTextModel into a flat list of layout elements when first built, then
 * serves lookups by element index and by character offset. Text arrays become TextWords and the
 * shared SPACE, hyperlinks and controls become style markers, style records become
 * TextElementRefs, and text elements become LINE_BREAK or, when found in the model's image map,
 * ImageElements. Instances are built only through LayoutCache, so obtain returns the same object
 * for a model and index, and null outside the model's paragraphs. textLength counts every
 * character of the text arrays, white space included, and each word's paragraphOffset is measured
 * against that running count.
 */
package format.epub.view;

import format.epub.common.image.ImageData;
import format.epub.common.text.model.EpubParagraph;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.text.model.TextElement;
import format.epub.common.text.model.TextStyleElement;
import format.epub.common.text.model.entry.ModelEntry;
import format.epub.image.ImageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A paragraph of a text model broken into the elements the page lays out: one TextWord per
 * word (a CJK character each), SPACE for white space, images, and the style changes. Get one
 * through obtain, which keeps it in the LayoutCache.
 */
public class Paragraph implements EpubParagraph {
    public final EpubTextModel model;
    public final int index;
    private final List<ParagraphElement> elements = new ArrayList<ParagraphElement>();
    private int textLength;
    /**
     * Set only by a word or an image; style marks, spaces and line breaks alone leave the
     * paragraph empty, which is what PageCursor skips over.
     */
    private boolean hasContent;

    Paragraph(EpubTextModel model, int index) {
        this.model = model;
        this.index = index;
        ModelEntry entry = model.getEntry(index);
        // An image in a paragraph that has any text is built inline; in a paragraph with no text
        // it stands as a block.
        boolean hasText = entry.getTextLength() > 0;
        for (Object item : entry.items) {
            if (item instanceof char[]) {
                char[] text = (char[]) item;
                for (int i = 0; i < text.length; i++) {
                    // U+3000, the ideographic space, is not collapsed: it falls to the else branch
                    // and becomes a one-character word, so it keeps its width.
                    if (Character.isWhitespace(text[i]) && text[i] != '\u3000') {
                        // Runs of white space collapse to one SPACE, also across text arrays, but
                        // a marker between two runs keeps two SPACEs.
                        if (elements.isEmpty() || elements.get(elements.size() - 1) != ParagraphElement.SPACE) {
                            elements.add(ParagraphElement.SPACE);
                        }
                    } else {
                        // a word runs to the next space; a CJK character (from U+2E80 on) is a word of its own
                        int end = i + 1;
                        // Example: for "ab中c" the loop stops before 中, giving the words "ab"
                        // (offset 0), "中" (offset 2) and "c" (offset 3).
                        while (text[i] < '\u2e80' && end < text.length && text[end] < '\u2e80'
                                && !Character.isWhitespace(text[end])) {
                            end++;
                        }
                        elements.add(new TextWord(text, i, end - i, textLength + i));
                        hasContent = true;
                        // Skips the characters the word took; the for loop's increment then lands
                        // on end.
                        i = end - 1;
                    }
                }
                textLength += text.length;
            } else if (item instanceof ModelEntry.Hyperlink) {
                ModelEntry.Hyperlink link = (ModelEntry.Hyperlink) item;
                elements.add(new LinkedStyleMarker(link.kind, new StyleData(new HyperlinkInfo(link.type, link.target))));
            } else if (item instanceof ModelEntry.Control) {
                ModelEntry.Control control = (ModelEntry.Control) item;
                // Kind 0 opens nothing here: only its close becomes STYLE_CLOSE, and an open
                // control of kind 0 is dropped.
                if (control.kind == 0) {
                    if (!control.open) {
                        elements.add(ParagraphElement.STYLE_CLOSE);
                    }
                } else {
                    elements.add(new StyleMarker(control.kind, control.open));
                }
            } else if (item instanceof TextStyleElement) {
                elements.add(new TextElementRef((TextStyleElement) item));
            } else if (item instanceof TextElement) {
                TextElement element = (TextElement) item;
                if (element.code == TextElement.LINE_BREAK) {
                    elements.add(ParagraphElement.LINE_BREAK);
                    continue;
                }
                // A text element whose id has no image in the map, or a model with no map, adds
                // nothing.
                ImageData data = model.getImageMap() == null ? null : model.getImageMap().get(element.id);
                if (data != null) {
                    elements.add(new ImageElement(ImageCache.getInstance().createImage(data), data,
                            element.width, element.height, hasText));
                    hasContent = true;
                }
            }
        }
    }

    public static Paragraph obtain(EpubTextModel model, int index) {
        if (model == null || index < 0 || index >= model.getParagraphCount()) {
            return null;
        }
        return LayoutCache.get(model, index);
    }

    public static Paragraph getParagraph(EpubTextModel model, int index) {
        return obtain(model, index);
    }

    public static ParagraphCursor createParagraphCursor(EpubTextModel model, int index) {
        return new ParagraphCursor(obtain(model, index));
    }

    /** The paragraph a page line starting in paragraphIndex is kept under. */
    public static int getLineIndexOf(EpubTextModel model, int paragraphIndex) {
        // Clamps into the model's paragraphs: with 10 paragraphs, 12 gives 9 and -3 gives 0.
        return Math.max(0, Math.min(paragraphIndex, model.getParagraphCount() - 1));
    }

    /** The element at i, or null outside the paragraph. */
    public ParagraphElement getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public int getElementCount() {
        return elements.size();
    }

    @Override
    public List<ParagraphElement> getElements() {
        return Collections.unmodifiableList(elements);
    }

    /** No word or image to show. */
    public boolean isEmpty() {
        return !hasContent;
    }

    public boolean isLast() {
        return index == model.getParagraphCount() - 1;
    }

    public int getTextLength() {
        return textLength;
    }

    /** The characters of the paragraph before the element. */
    public int countCharsTo(int elementIndex) {
        // Uses the end of the last word before the element, so spaces and markers after it add
        // nothing: for elements "ab" (offset 0), SPACE, "cd" (offset 3), element 2 gives 2.
        for (int i = Math.min(elementIndex, elements.size()) - 1; i >= 0; i--) {
            if (elements.get(i) instanceof TextWord) {
                TextWord word = (TextWord) elements.get(i);
                return word.paragraphOffset + word.length;
            }
        }
        return 0;
    }

    /** The element holding the paragraph's character offset, or -1. */
    public int findLineIndex(int offset) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof TextWord) {
                TextWord word = (TextWord) elements.get(i);
                // An offset inside white space matches the next word: with "ab" at 0 and "cd" at
                // 3, offset 2 gives the index of "cd".
                if (offset < word.paragraphOffset + word.length) {
                    return i;
                }
            }
        }
        return -1;
    }
}

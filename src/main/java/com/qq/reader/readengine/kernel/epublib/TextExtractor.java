/*
 * Collects the plain text of an EPUB text model between two view positions. It walks the
 * paragraphs from the start's to the end's, keeps each paragraph's words and spaces, and holds the
 * result for getText until the next extract.
 */
package com.qq.reader.readengine.kernel.epublib;

import format.epub.common.text.model.EpubTextModel;
import format.epub.view.ParagraphElement;
import format.epub.view.TextWord;
import format.epub.view.ViewPosition;
import format.epub.view.Paragraph;

/**
 * The plain text of a chapter between two places (the end's element not included), paragraphs
 * separated by line breaks.
 */
public class TextExtractor {
    private final StringBuilder text = new StringBuilder();

    public void extract(EpubTextModel model, ViewPosition start, ViewPosition end) {
        // Cleared first, so after a null model or a paragraph that cannot be obtained only this
        // call's text remains.
        text.setLength(0);
        if (model == null) {
            return;
        }
        for (int p = start.getParagraphIndex(); p <= end.getParagraphIndex(); p++) {
            Paragraph paragraph = Paragraph.obtain(model, p);
            if (paragraph == null) {
                // A paragraph that cannot be obtained ends the walk; later paragraphs are not
                // tried.
                break;
            }
            int from = p == start.getParagraphIndex() ? start.getElementIndex() : 0;
            // The end element itself is left out, and the end is capped at the paragraph's element
            // count.
            int to = p == end.getParagraphIndex() ? Math.min(end.getElementIndex(), paragraph.getElementCount()) : paragraph.getElementCount();
            // A break goes between paragraphs, but never before the first text, so leading empty
            // paragraphs add nothing.
            if (p > start.getParagraphIndex() && text.length() > 0) {
                text.append('\n');
            }
            for (int i = from; i < to; i++) {
                ParagraphElement element = paragraph.getElement(i);
                // Only words and the shared SPACE element are kept; any other element adds no
                // text.
                if (element instanceof TextWord || element == ParagraphElement.SPACE) {
                    text.append(element.toString());
                }
            }
        }
    }

    public String getText() {
        return text.toString();
    }
}

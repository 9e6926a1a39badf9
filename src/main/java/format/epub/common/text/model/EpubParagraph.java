package format.epub.common.text.model;

import format.epub.view.ParagraphElement;

import java.util.List;

/**
 * A paragraph of a text model as a list of laid-out elements (words, spaces, images, styles).
 */
public interface EpubParagraph {
    List<ParagraphElement> getElements();
}

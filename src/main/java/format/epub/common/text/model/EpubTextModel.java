package format.epub.common.text.model;

import format.epub.common.image.ZLImageMap;
import format.epub.common.text.model.entry.ModelEntry;

/**
 * The text of one chapter file, paragraph by paragraph (each paragraph is one entry).
 */
public interface EpubTextModel extends TextModel {
    int getParagraphCount();

    /** The paragraph's elements as the page lays them out. */
    EpubParagraph getParagraph(int index);

    int getEntryCount();

    ModelEntry getEntry(int index);

    /**
     * The text length of paragraphs 0 to index together; 0 for an index below 0.
     */
    int getTextLength(int index);

    /** The paragraph holding the text offset, or the last one past the end. */
    int findParagraphIndex(int offset);

    ZLImageMap getImageMap();
}

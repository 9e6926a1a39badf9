/*
 * Declares the write operations of a text model. Each append method adds one kind of entry from
 * raw pieces: marker and element bytes, flags, shorts, strings, a char range given by offset and
 * length, or a prepared ModelEntry. A close operation is declared alongside them.
 */
package format.epub.common.text.model;

import format.epub.common.text.model.entry.ModelEntry;

/**
 * Write-side extension; every read method of EpubTextModel is inherited unchanged.
 */
public interface MutableTextModel extends EpubTextModel {
    void appendMarker(byte aKind);
    void appendHyperlink(byte elementType, byte lengthShort, String lengthWord);
    void appendByte(byte elementType, boolean flag);
    void appendEntry(ModelEntry entry);
    void appendElement(TextElement holder, int charsRead);
    void appendStyledText(final String qname, final short orderInWhole);
    void appendSpacing(short shortData);
    void appendFlag(boolean flag);
    void appendChars(char[] data, int offset, int length);
    void close();
}

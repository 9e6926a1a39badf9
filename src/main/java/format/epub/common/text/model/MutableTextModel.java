package format.epub.common.text.model;

import format.epub.common.text.model.attributes.TextStyle;

/**
 * Write-side extension; every read method of TextModel is inherited unchanged.
 */
public interface MutableTextModel extends TextModel {
    void setKind(byte aKind);
    void addElement(byte elementType, byte lengthShort, String lengthWord);
    void setFlag(byte elementType, boolean flag);
    void applyStyle(TextStyle style);
    void addHolder(AttributeBase holder, int charsRead);
    void addAttribute(final String qname, final short orderInWhole);
    void setShort(short shortData);
    void setBoolean(boolean flag);
    void appendChars(char[] data, int offset, int length);
    void clear();
}
